/*
 * Sends one GET to a fixed geo-lookup URL with a bearer Authorization header built from the stored
 * header string. Volley passes the raw response string to the success listener or the failure to
 * the error listener. Callers chain setHeader and both listener setters before calling
 * checkForeign.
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

public class VegaIDCheckForeign {
	private Response.Listener listenerSuccess;
	private Response.ErrorListener listenerError;
	private String header;
	private Context mAct;
	public VegaIDCheckForeign(Context act){
		mAct = act;
	}
	public VegaIDCheckForeign setHeader(String header){
		this.header = header;
		return this;
	}
	
	public VegaIDCheckForeign setListenerSuccess(Response.Listener listener){
		listenerSuccess = listener;
		return this;
	}
	public VegaIDCheckForeign setListenerError(Response.ErrorListener listener){
		listenerError = listener;
		return this;
	}
	
	public void checkForeign(){
		
		String url = "http://geo-lookup.example/geoip/json/";
		// Each call creates a new RequestQueue from the given context instead of reusing a shared
		// one.
		RequestQueue queue = Volley.newRequestQueue(mAct);
		StringRequest sRequest = new StringRequest(Request.Method.GET,
				url, listenerSuccess,
                listenerError) {
 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is built when Volley asks for it, so it uses whatever value the
                // header field holds at that moment.
                Map<String, String> data = new HashMap<String, String>();
                data.put("Authorization", "Bearer " + header);
                return data;
            }
        };

		queue.add(sRequest);
 
	}
}
