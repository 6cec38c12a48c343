/*
 * Sends a POST with a username and password from string resources to a token endpoint through
 * Volley, and hands the reply to listeners the caller supplies. The setters return this so they
 * can be chained, and they must run before getToken, because the request takes whichever listeners
 * are set at that moment.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.clipvn.R;

public class VegaIDGetTokenCheckForeign {
    private Context mAct;
    private Response.Listener listenerSuccess;
    private Response.ErrorListener listenerError;

    public VegaIDGetTokenCheckForeign (Context act) {
        mAct = act;
    }

    public VegaIDGetTokenCheckForeign setListenerSuccess(Response.Listener listener) {
        listenerSuccess = listener;
        return this;
    }

    public VegaIDGetTokenCheckForeign setListenerError(Response.ErrorListener listener) {
        listenerError = listener;
        return this;
    }

    public void getToken () {
        String url = "http://token-service.example/api/token";
        // Each call builds a new request queue rather than reusing a shared one.
        RequestQueue queue = Volley.newRequestQueue(mAct);

        // If a setter was never called, its listener is passed here as null.
        StringRequest sRequest = new StringRequest(Request.Method.POST, url, listenerSuccess, listenerError) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the resource strings
                // are read then, not when getToken runs.
                Map<String, String> data = new HashMap<>();
                data.put("username", mAct.getString(R.string.token_service_username));
                data.put("password", mAct.getString(R.string.token_service_password));
                return data;
            }
        };
        queue.add(sRequest);
    }
}
