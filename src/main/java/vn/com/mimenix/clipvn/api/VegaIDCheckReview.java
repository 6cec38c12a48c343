/*
 * Posts the app's identifiers (client key, app id, merchant id, build version and build number) to
 * the "checkReview" endpoint and hands the parsed result to a caller-supplied
 * LoadObjectListenerV1. The constructor points the shared ApplicationBase.baseUrl at the ZenID or
 * the default server, chosen by the NativeVegaID service type. Constructing this object therefore
 * changes the base URL for any request made after it. Callers chain setContext and setListener
 * before doCheckReview.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDCheckReview implements ConstantAPI {
	private LoadObjectListenerV1 listener;
	private Context mCtx;
	public VegaIDCheckReview(){
		// The ZENID service type selects the ZenID URL; every other service type falls back to the
		// default URL.
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();
	}
	public VegaIDCheckReview setContext(Context ct){
		mCtx = ct;
		return this;
	}
	public VegaIDCheckReview setListener(LoadObjectListenerV1 listener){
		this.listener = listener;
		return this;
	}
	
	public void doCheckReview(){
		// The converter only defers to its parent, and the request is built with a null tag.
		NewApiBaseV1 mGet = new NewApiBaseV1("checkReview", new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject jsonObject) {
				return super.getTypeClass(jsonObject);
			}
		}, mCtx, null);


				ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				// The key string is sent exactly as written, so the server's parameter name has to
				// match it character for character.
				ParaItem merchant_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				ParaItem build_version = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);
				ParaItem build_number = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
	
				// Caching is turned off, so every call reaches the server as a POST.
				mGet.setNeedCache(false).setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(client_key, app_id, merchant_id, build_version, build_number));
			mGet.loadObject(listener);
	}
}
