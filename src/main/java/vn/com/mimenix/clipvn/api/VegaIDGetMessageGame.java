/*
 * Downloads the notice message for the current game as plain text, using a Volley GET to a
 * notice-service URL that ends in the singleton's app id. The chained setters store the success
 * and error listeners, and getMessage hands them straight to the StringRequest.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import vn.com.mimenix.clipvn.NativeVegaID;

public class VegaIDGetMessageGame {
    private Context mAct;
    private Response.Listener listenerSuccess;
    private Response.ErrorListener listenerError;
    private String header;

    public VegaIDGetMessageGame() {
        // The context is captured once at construction from the singleton.
        mAct = NativeVegaID.getInstance().mCtx;
    }

    public VegaIDGetMessageGame setListenerSuccess (Response.Listener listener) {
        listenerSuccess = listener;
        return this;
    }

    public VegaIDGetMessageGame setListenerError (Response.ErrorListener listener) {
        listenerError = listener;
        return this;
    }

    public void getMessage () {
        String url = "http://m-ext.notice-service.example/notice/index/" + NativeVegaID.getInstance().mAppId;
        // A new request queue is created on every call instead of one shared queue.
        RequestQueue queue = Volley.newRequestQueue(mAct);

        StringRequest sRequest = new StringRequest(Request.Method.GET, url, listenerSuccess, listenerError);
        queue.add(sRequest);
    }
}
