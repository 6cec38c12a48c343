/*
 * Posts a form-encoded request to the billing server's momo/payment path on a background thread
 * and hands the raw answer text to the listener. The constructor fixes the base URL (the ZenID
 * billing URL for the ZENID service type, the normal billing URL otherwise) and reads the stored
 * access token. doInBackground builds the body from client_key, access_token and the positional
 * params. It turns exceptions and HTTP error answers with an empty body into a JSON error.
 * onPostExecute then delivers the string on the main thread.
 */
package vn.com.mimenix.clipvn.momo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;

/**
 * Sends the MoMo payment token to the billing server, which takes the payment from the wallet.
 * Params: token, merchant transaction id, bill id, username, amount (only the token is required).
 * The server's answer text, JSON with "status" (0 = paid), "message" and "transid", goes to the
 * listener on the main thread; when the server cannot be reached the listener gets
 * {"status":-1,"message":"..."}.
 */
public class RequestToServerAsyncTask extends AsyncTask<String, Void, String> {
    private static final String PATH = "momo/payment";
    /**
     * Field names for the execute params, matched by position; params past the fifth are ignored,
     * and fewer params send fewer fields.
     */
    private static final String[] NAMES = {"token", "merchant_trans_id", "bill_id", "username", "amount"};

    public interface RequestToServerListener {
        void receiveResultFromServer(String result);
    }

    private RequestToServerListener mListener;
    private String mUrl;
    private String mAccessToken;

    public RequestToServerAsyncTask(Context ctx, RequestToServerListener listener) {
        mListener = listener;
        // Resources and preferences are read here, on the caller's thread.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mUrl = SDKUtils.getUrlBillingZenID() + PATH;
        } else {
            mUrl = SDKUtils.getUrlBilling() + PATH;
        }
        mAccessToken = PreferenceUtil.getRememberAccessToken(ctx);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            append(body, "client_key", NativeVegaID.CLIENT_KEY);
            append(body, "access_token", mAccessToken);
            // Example: execute("t", null, "b") sends token=t and bill_id=b; append leaves out the
            // null merchant_trans_id.
            for (int i = 0; i < params.length && i < NAMES.length; i++) {
                append(body, NAMES[i], params[i]);
            }
            byte[] out = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the byte count of the UTF-8 encoded body, which can exceed the
            // character count for non-ASCII text.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();

            int code = conn.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, which can be null.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String answer = is == null ? "" : read(is);
            // An error answer that has a body is passed through as it is, so the listener must
            // check its status; only an empty one becomes a JSON error, such as message "HTTP 500"
            // for code 500.
            if (code >= 400 && answer.isEmpty()) {
                return error("HTTP " + code);
            }
            return answer;
        } catch (Exception e) {
            Log.e("MoMo - request", e.toString());
            // Any exception, including a 20-second connect or read timeout or a bad URL, becomes a
            // status -1 JSON carrying the exception text.
            return error(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null) {
            mListener.receiveResultFromServer(result);
        }
    }

    private static void append(StringBuilder body, String name, String value) throws Exception {
        // A null value is left out entirely rather than sent empty, and '&' is placed only between
        // pairs.
        if (value == null) {
            return;
        }
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        is.close();
        // The whole answer is buffered in memory and then decoded as UTF-8.
        return bos.toString("UTF-8");
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("status", -1).put("message", message).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
