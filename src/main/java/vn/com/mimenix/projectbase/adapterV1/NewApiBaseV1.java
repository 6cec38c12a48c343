package vn.com.mimenix.projectbase.adapterV1;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;

/**
 * One request to the SDK's server: URL = ApplicationBase.baseUrl (as it is when the request is
 * built) + path. The parameters go as a form body (POST) or as the query (GET), each value
 * URL-encoded once more by the form encoding. The answer is read into a VegaJsonV1 and, when its
 * data is an object and the JSONConverter names a VegaObject class, into that class with Gson.
 * The listener is called on the main thread.
 */
public class NewApiBaseV1 {
    private static final String TAG = "NewApiBaseV1";
    /** Time a request may take before it fails; a failed request is not repeated. */
    public static final int TIMEOUT_MS = 15000;

    private static RequestQueue sRequestQueue;
    private static final Gson sGson = new Gson();

    private final String mPath;
    private String mUrl;
    private final JSONConverter mConverter;
    private final AddRequestTag mTag;

    private boolean mNeedCache = false;
    private int mRequestMethod = Request.Method.GET;
    private List<ParaItem> mParams = new ArrayList<>();

    /**
     * @param path      the server method, e.g. "authorize/login"
     * @param converter names the class the answer's data object is read into; may be null
     * @param context   the caller's context (the process-wide queue uses the application's)
     * @param tag       owner of the request, so it can be cancelled with the owner; may be null
     */
    public NewApiBaseV1(String path, JSONConverter converter, Context context, AddRequestTag tag) {
        mPath = path;
        mUrl = (ApplicationBase.baseUrl != null ? ApplicationBase.baseUrl : "") + path;
        mConverter = converter;
        mTag = tag;
    }

    /**
     * Whether the answer may come from Volley's cache; false by default.
     */
    public NewApiBaseV1 setNeedCache(boolean needCache) {
        mNeedCache = needCache;
        return this;
    }

    /** Volley's Request.Method: 0 GET (the default), 1 POST. */
    public NewApiBaseV1 setRequestMethod(int method) {
        mRequestMethod = method;
        return this;
    }

    /** The parameters, as RequestUtil.buildPara gives them. */
    public NewApiBaseV1 setPara(List<ParaItem> params) {
        mParams = params != null ? params : new ArrayList<ParaItem>();
        return this;
    }

    /** Sends to baseUrl + path instead of ApplicationBase.baseUrl + path. */
    NewApiBaseV1 setBaseUrl(String baseUrl) {
        mUrl = (baseUrl != null ? baseUrl : "") + mPath;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Sends the request; the listener (may be null) hears the answer or the error.
     */
    public void loadObject(final LoadObjectListenerV1 listener) {
        final Map<String, String> params = new LinkedHashMap<>();
        for (ParaItem item : mParams) {
            params.put(item.getKey(), item.getValue() != null ? item.getValue() : "");
        }

        String url = mUrl;
        if (mRequestMethod != Request.Method.POST && mRequestMethod != Request.Method.PUT
                && !params.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + encodeQuery(params);
        }
        Log.i(TAG, (mRequestMethod == Request.Method.POST ? "POST " : "GET ") + url);

        VegaRequest request = new VegaRequest(mRequestMethod, url, mPath, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        deliverAnswer(body, listener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null && response.data.length > 0) {
                            // An HTTP error status with an answer in the body is still an answer.
                            String body = decodeBody(response);
                            if (body.trim().startsWith("{")) {
                                deliverAnswer(body, listener);
                                return;
                            }
                        }
                        Log.w(TAG, mPath + " failed: " + error);
                        if (listener != null) {
                            listener.onRequestError(errorMessage(error));
                        }
                    }
                });
        request.setShouldCache(mNeedCache);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setTag(mTag);
        if (listener != null) {
            listener.onStartRequest();
        }
        getRequestQueue().add(request);
    }

    private void deliverAnswer(String body, LoadObjectListenerV1 listener) {
        VegaJsonV1 json;
        try {
            json = VegaJsonV1.parse(body);
        } catch (JSONException e) {
            Log.w(TAG, mPath + " answered no JSON: " + body);
            if (listener != null) {
                listener.onRequestError("Dữ liệu trả về không hợp lệ");
            }
            return;
        }
        VegaObject object = readObject(json);
        if (listener != null) {
            listener.onFinish(json.error == 0, object, json);
        }
    }

    private VegaObject readObject(VegaJsonV1 json) {
        if (mConverter == null || !json.isDataObject()) {
            return null;
        }
        try {
            Class<?> typeClass = mConverter.getTypeClass(new JSONObject(json.data));
            if (typeClass != null && VegaObject.class.isAssignableFrom(typeClass)) {
                return (VegaObject) sGson.fromJson(json.data, typeClass);
            }
        } catch (Exception e) {
            // The listener still gets the answer; the object is left null.
            Log.w(TAG, mPath + ": data not read into an object: " + e);
        }
        return null;
    }

    private static String encodeQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return query.toString();
    }

    /** The body as text, in the charset the Content-Type names, else UTF-8. */
    private static String decodeBody(NetworkResponse response) {
        String charset = "UTF-8";
        String contentType = response.headers != null ? response.headers.get("Content-Type") : null;
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    charset = pair[1].trim().replace("\"", "");
                }
            }
        }
        try {
            return new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(response.data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String errorMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "Hết thời gian chờ kết nối tới máy chủ";
        }
        if (error instanceof NoConnectionError) {
            return "Không thể kết nối tới máy chủ";
        }
        if (error.networkResponse != null) {
            return "Lỗi máy chủ (HTTP " + error.networkResponse.statusCode + ")";
        }
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    /**
     * The one request queue of the process, built the first time a request is sent. Answers are
     * delivered on the main thread.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(ApplicationBase.sInstance);
        }
        return sRequestQueue;
    }

    /**
     * Cancels the pending requests built with this path.
     */
    public static synchronized void cancelRequests(final String path) {
        if (sRequestQueue == null || path == null) {
            return;
        }
        sRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request instanceof VegaRequest && path.equals(((VegaRequest) request).mPath);
            }
        });
    }

    /**
     * Cancels the pending requests of an owner.
     */
    public static synchronized void cancelRequests(AddRequestTag owner) {
        if (sRequestQueue != null && owner != null) {
            sRequestQueue.cancelAll(owner);
        }
    }

    /**
     * A string request that sends its parameters as a form and reads the answer as UTF-8 unless
     * the server names another charset.
     */
    private static class VegaRequest extends StringRequest {
        final String mPath;
        private final Map<String, String> mParams;

        VegaRequest(int method, String url, String path, Map<String, String> params,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            mPath = path;
            mParams = params;
        }

        @Override
        protected Map<String, String> getParams() {
            return mParams;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(decodeBody(response), null);
        }
    }
}
