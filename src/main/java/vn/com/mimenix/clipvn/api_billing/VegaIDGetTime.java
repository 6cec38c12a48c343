/*
 * Fetches the server time with an unsigned GET to billing/gettime, choosing the ZenID billing host
 * or the default billing host from the current service type. Tag and listener come only from the
 * setters, and doGetTime passes the fields as they stand, so they stay null unless set first.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.content.Context;
import com.android.volley.Request;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;

public class VegaIDGetTime implements ConstantAPI{
	private Context mAct;
	private AddRequestTag mTag;
	private LoadObjectListenerV1 listenerV1;
	
	public VegaIDGetTime(Context act )
	{
		// Only ZENID selects the ZenID host; every other service type falls to the default billing
		// URL.
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();	
		}else{
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();	
		}
		mAct = act;
	}
	
	public void setListener(LoadObjectListenerV1 listener){
		listenerV1 = listener;
	}
	
	public void setTag(AddRequestTag tag){
		mTag = tag;
	}
	
	public void doGetTime()
	{
		NewApiBaseV1 api = new NewApiBaseV1("billing/gettime",new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject obj) {
				return super.getTypeClass(obj);
			}
		}, mAct,mTag);		
		
		api.setNeedCache(false).setRequestMethod(Request.Method.GET);
		api.loadObject(listenerV1);
	}
	
	
	
}
