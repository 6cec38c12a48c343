/*
 * Confirms linking a social account by POSTing to "VerifyConnectSocial". It sends a triple-DES
 * payload of the social token and connect type, the request time, the remembered access token and
 * an MD5 signature. Callers set the time, tag, token, connect type and listener before doConfirm.
 * The reply goes straight to that listener with no handling in this class. The constructor
 * switches the shared base URL between the ZenID and default servers.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDConfirmConnect implements ConstantAPI {

	/**
	 * The token and connect type are only sent inside the encrypted data; the request time is sent
	 * openly and also signed.
	 */
	private String mToken,mConnect_Type,mRequestTime;
	private NativeActivityBase mAct;
	private LoadObjectListenerV1 mListener;
		private AddRequestTag mTag;
	
		public VegaIDConfirmConnect(NativeActivityBase act){
			if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
				ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
			else ApplicationBase.baseUrl = SDKUtils.getUrl();
		mAct = act;	 		
		}
		
		public void setTime(String time){
			this.mRequestTime = time;
		}

		public void setTag(AddRequestTag tag){
			this.mTag = tag;
		}
		public void setToken(String token){
			mToken = token;
		}
		public void setConnectType(String type){
			mConnect_Type = type;
		}
		public void setListener(LoadObjectListenerV1 listener){
			this.mListener = listener;
		}
		public void doConfirm(){
			
			NewApiBaseV1 mCreate = new NewApiBaseV1("VerifyConnectSocial", new JSONConverter() {
				
				@Override
				public Class getTypeClass(JSONObject jsonObject) {
					return super.getTypeClass(jsonObject);
				}
			}, mAct, mTag);

		    ParaItem client_key =  ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		    // EncriptData runs once URL-encoded for this parameter and once raw for the signature
		    // below.
		    ParaItem data =  ParaItem.buildItem("data", EncriptData(true));
		    ParaItem request_time =  ParaItem.buildItem("request_time", mRequestTime);
		    ParaItem sign =  ParaItem.buildItem("sign",	doSign(EncriptData(false)));
			ParaItem access_token =  ParaItem.buildItem("access_token",	PreferenceUtil.getRememberAccessToken(mAct));
			ParaItem mode = ParaItem.buildItem("mode", "client");
			mCreate.setNeedCache(false).setRequestMethod(Request.Method.POST)
					.setPara(RequestUtil.buildPara(client_key, data, mode, request_time, sign, access_token));
				
			// The caller's listener receives the result directly, so it owns progress dialogs and
			// error display.
			mCreate.loadObject(mListener);
		
		}

		/**
		 * The plaintext is CLIENT_KEY|token|connect type|local IP|CLIENT_SECRET, encrypted with
		 * CLIENT_SECRET as the key.
		 */
		private String EncriptData(boolean b2) {
			String mSource = NativeVegaID.getInstance().CLIENT_KEY + "|" +
					mToken + "|" +  mConnect_Type + "|" +VegaUtil.getLocalIpAddress() + "|" +
					NativeVegaID.getInstance().CLIENT_SECRET;
			if (b2) {
				return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
						NativeVegaID.getInstance().CLIENT_SECRET, mSource));
			}

			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
					mSource);
		}
	
		/**
		 * The MD5 input is CLIENT_KEY|data|request time|local IP|CLIENT_SECRET, with the IP read
		 * again at signing time.
		 */
		private String doSign(String mData) {
			String src = NativeVegaID.getInstance().CLIENT_KEY + "|" + mData + "|" +
					mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" +
					NativeVegaID.getInstance().CLIENT_SECRET;
			return VegaUtil.MD5(src);
		}
}
