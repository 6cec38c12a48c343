/*
 * Static helpers shared by the SDK's screens: choosing API base URLs, detecting a foreign user,
 * fetching server time, JSON-to-object conversion, hashing, keyboard control and date formatting.
 * Each URL getter reads the sandbox choice from the NativeVegaID singleton, letting a flag set in
 * code override the R.bool.is_sandbox resource, and then picks between a base and a sandbox string
 * resource. checkForeign chains two requests: a token fetch whose access_token becomes the header
 * of a country check, which then writes NativeVegaID.isForeign. setOnTime answers its listener
 * with the server time, or with local time when there is no context or the request fails.
 */
package vn.com.mimenix.clipvn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDCheckForeign;
import vn.com.mimenix.clipvn.api.VegaIDGetTokenCheckForeign;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetTime;
import vn.com.mimenix.clipvn.base.ActionbarStyle;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class SDKUtils {
    /**
     * Both requests run asynchronously; when either one fails, or its JSON lacks the expected
     * keys, the error is only logged and isForeign keeps its previous value.
     */
    public static void checkForeign(final Context ctx) {
        VegaIDGetTokenCheckForeign doCheck = new VegaIDGetTokenCheckForeign(ctx);
        doCheck.setListenerSuccess(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject js = new JSONObject(response.toString());
                    if (js != null) {
                        // getString throws JSONException when access_token is absent, so the
                        // country check is never sent.
                        String access_token = js.getString("access_token");
                        VegaIDCheckForeign check = new VegaIDCheckForeign(ctx);
                        check.setHeader(access_token).setListenerSuccess(new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                Log.e("check foreign", response.toString());
                                try {
                                    // Expects a body shaped like {"data":{"country_code":"VN"}}; a
                                    // missing data or country_code key lands in the catch below.
                                    String countryCode = new JSONObject(response.toString()).getJSONObject("data").getString("country_code");
                                    // An empty code counts as domestic, so only a non-empty code
                                    // other than "VN", such as "US", sets isForeign to true.
                                    if (countryCode == null
                                            || countryCode.isEmpty()
                                            || countryCode.equals("VN")) {

                                        NativeVegaID.getInstance().isForeign = false;
                                        Log.e("check", "Hòa mình với sông quê");
                                    } else {
                                        //là ngoại quốc
                                        NativeVegaID.getInstance().isForeign = true;
                                        Log.e("check", "Di ngoai ra nước");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setListenerError(new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("check foreign error", error.toString());
                            }
                        }).checkForeign();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).setListenerError(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("check foreign error", error.toString());
            }
        }).getToken();
    }

    /**
     * Base và Sandbox
     */
    public static String getUrlZenID() {

        // Before an activity has set mCtx (the review status is asked from the application's
        // onCreate) the application's resources give the URL.
        Context ctx = NativeVegaID.getInstance().mCtx != null ? NativeVegaID.getInstance().mCtx : ApplicationBase.sInstance;
        // Returns an empty URL when neither the activity context nor the application instance is
        // set.
        if (ctx == null) return "";
        boolean isSanbox;
        // isActiveMethodSetSandbox marks that the sandbox choice was made in code; only then does
        // isSanboxUrl replace the resource flag.
        if (NativeVegaID.getInstance().isActiveMethodSetSandbox) {
            isSanbox = NativeVegaID.getInstance().isSanboxUrl;
        } else {
            isSanbox = ctx.getResources().getBoolean(R.bool.is_sandbox);
        }
        Log.e("VEGA", "IS_SANDBOX: " + isSanbox + "URL ZEN: " + (isSanbox ? ctx.getString(R.string.sanbox_url_zenid) : ctx.getString(R.string.base_url_zenid)));
        return isSanbox ? ctx.getString(R.string.sanbox_url_zenid) : ctx.getString(R.string.base_url_zenid);

    }

    /**
     * Base và Sandbox
     */
    public static String getUrlBillingZenID() {
        // Unlike getUrlZenID there is no fallback to the application context, so this returns ""
        // until mCtx has been set.
        Context ctx = NativeVegaID.getInstance().mCtx;
        if (ctx == null) return "";
        boolean isSanbox;
        if (NativeVegaID.getInstance().isActiveMethodSetSandbox) {
            isSanbox = NativeVegaID.getInstance().isSanboxUrl;
        } else {
            isSanbox = ctx.getResources().getBoolean(R.bool.is_sandbox);
        }
        Log.e("VEGA", "IS_SANDBOX: " + isSanbox + "URL BILLING ZEN: " + (isSanbox ? ctx.getString(R.string.sanbox_url_billing_zenid) : ctx.getString(R.string.base_url_billing_zenid)));
        return isSanbox ? ctx.getString(R.string.sanbox_url_billing_zenid) : ctx.getString(R.string.base_url_billing_zenid);
    }

    /**
     * vega id
     */
    public static String getUrl() {
        Context ctx = NativeVegaID.getInstance().mCtx != null ? NativeVegaID.getInstance().mCtx : ApplicationBase.sInstance;
        if (ctx != null) {
            boolean isSanbox = false;
            // A failed resource lookup is caught and leaves isSanbox false, which selects the base
            // URL.
            try {
                if (NativeVegaID.getInstance().isActiveMethodSetSandbox) {
                    isSanbox = NativeVegaID.getInstance().isSanboxUrl;
                } else {
                    isSanbox = ctx.getResources().getBoolean(R.bool.is_sandbox);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.e("VEGA", "IS_SANDBOX: " + isSanbox
                    + "URL ID: " + (!isSanbox ? ctx.getString(R.string.base_url_vegaid) : ctx.getString(R.string.sanbox_url_vegaid)));
            // The test is inverted compared with the ZenID getters: false selects base_url_vegaid.
            return !isSanbox ? ctx.getString(R.string.base_url_vegaid) : ctx.getString(R.string.sanbox_url_vegaid);
        } else {
            Log.e("Error set url", "Context Null");
        }


        return "";
    }

    /**
     * vega id payment
     */

    public static String getUrlBilling() {
        // Same as getUrlBillingZenID: with no fallback context, a null mCtx gives "".
        Context ctx = NativeVegaID.getInstance().mCtx;
        if (ctx != null) {
            boolean isSanbox;
            if (NativeVegaID.getInstance().isActiveMethodSetSandbox) {
                isSanbox = NativeVegaID.getInstance().isSanboxUrl;
            } else {
                isSanbox = ctx.getResources().getBoolean(R.bool.is_sandbox);
            }
            Log.e("VEGA", "IS_SANDBOX: " + isSanbox + "URL BILLING ID: " + (!isSanbox ? ctx.getString(R.string.base_url_billing) : ctx.getString(R.string.sanbox_url_billing_vegaid)));
            return !isSanbox ? ctx.getString(R.string.base_url_billing) : ctx.getString(R.string.sanbox_url_billing_vegaid);

        } else {
            return "";
        }


    }

    /**
     * Every path below calls onTime: directly when act is null, or from the request's error or
     * finish callback.
     */
    public static void setOnTime(Context act, final OnTimeListener onTime) {
        if (act == null) {
            String time = VegaUtil.getCurrentTime();
            onTime.onResult(time);
            return;
        }
        VegaIDGetTime getTime = new VegaIDGetTime(act);
        getTime.setListener(new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                String time = VegaUtil.getCurrentTime();
                onTime.onResult(time);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                Log.e("TIME", response.toString());
                if (isSuccess) {
                    // response.data is passed on as received, in whatever format the server sends
                    // the time.
                    onTime.onResult(response.data);
                } else {
                    String time = VegaUtil.getCurrentTime();
                    onTime.onResult(time);
                }
            }
        });
        getTime.doGetTime();
    }

    /**
     * Zero padding lets the content start at the very top of rootView, under the action bar.
     */
    public static ActionbarStyle getActionbarStyleOverlay(final View rootView, final Activity ctx) {
        return new ActionbarStyle() {
            @Override
            public void setActionbarPadding() {
                rootView.setPadding(0, 0, 0, 0);
            }
        };
    }

    /**
     * A top padding equal to the action bar height keeps the content below the bar.
     */
    public static ActionbarStyle getActionbarNomal(final View rootView, final Activity ctx) {
        return new ActionbarStyle() {
            @Override
            public void setActionbarPadding() {
                rootView.setPadding(0, DeviceUtil.getActionbarHeight(ctx), 0, 0);
            }
        };
    }

    /**
     * Each element is converted through its JSON text; elements that fail to parse are skipped, so
     * the list can be shorter than the array, and a null array gives an empty list.
     */
    public static <T> ArrayList<T> getFromArrayJSON(JSONArray array, Class<T> t) {
        ArrayList<T> listData = new ArrayList<>();
        if (array != null) {
            Gson gson = new Gson();

            for (int i = 0; i < array.length(); i++) {
                try {
                    listData.add(gson.fromJson(array.get(i).toString(), t));

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return listData;
    }

    public static void shareText(NativeActivityBase act, String message) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick the receiving app, with R.string.title_share as its
        // title.
        act.startActivity(Intent.createChooser(sharingIntent, act.getString(R.string.title_share)));
    }

    /**
     * Returns the lowercase hex MD5 of s, encoded with the platform default charset, or "" if MD5
     * is unavailable.
     */
    public static String md5(String s) {
        String str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into "ff" instead of the
                // sign-extended "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads one-digit values, so 0x0a becomes "0a"; the 16 digest bytes therefore
                // always give 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            str = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Hide SoftKeyboard
     *
     * @param act activity context
     */
    public static void hideSoftKeyboard(Activity act) {
        // Skips finishing activities; the decor view's token targets the whole window, whichever
        // view holds focus.
        if (act != null && !act.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    public static void showSoftKeyboard(Activity act, View view) {
        if (act == null || act.isFinishing() || view == null) return;
        InputMethodManager imm = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Focus is requested first because showSoftInput acts on the view that has input
            // focus.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    public static void makeEditextMarkRequire(EditText... edt) {
        for (int i = 0; i < edt.length; i++) {
            // Appends a red asterisk to the current hint; each call adds another one, so call it
            // once per field.
            edt[i].setHint(Html.fromHtml(edt[i].getHint() + "<font color=\"#FF0000\">*</font>"));
        }
    }

    public static String convertDateToString(Date date, String format) {

        // Uses the device's default locale, so month and day names follow the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());

        String convertedString = dateFormat.format(date);
        return convertedString;
    }

    /**
     * Re-parses time from oldFormat into newFormat; for example "13:05" with "HH:mm" to "hh:mm a"
     * gives "01:05 PM" in an English locale, and input that fails to parse is returned unchanged.
     */
    public static String changeTimeStringFormat(String time, String oldFormat, String newFormat) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(oldFormat, Locale.getDefault());
            try {
                Date date = dateFormat.parse(time);
                time = convertDateToString(date, newFormat);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            // An invalid pattern makes the SimpleDateFormat constructor throw, which lands here
            // and yields "".
            time = "";
        }

        return time;

    }

    public static String getTimeRelative(String time, String fomat) {
        String timeRetuen = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(fomat, Locale.getDefault());
            try {
                Date date = dateFormat.parse(time);
                // Produces an abbreviated phrase relative to the current time, with minute
                // resolution, in the device language.
                timeRetuen = (String) DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            } catch (ParseException e) {
                // Input that fails to parse is returned as given, whereas an invalid pattern
                // leaves the result "".
                timeRetuen = time;
                e.printStackTrace();
            }
        } catch (Exception ex) {

        }


        return timeRetuen;

    }

    public static String getDeviceId(Context act) {
        String device_id = "";

        try {
            // ANDROID_ID is tried first; the Wi-Fi MAC address is read only when that lookup
            // throws.
            device_id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            WifiManager m_wm = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
            device_id = m_wm.getConnectionInfo().getMacAddress();
        }

        return device_id;
    }
}
