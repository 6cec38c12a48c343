/*
 * Posts a social token and connect type, encrypted and signed, to the "checkconnectsocial"
 * endpoint together with the saved access token. The class handles no reply itself: the caller's
 * listener receives the result. setListener, setTime, setToken and setConnectType must be called
 * before doConnectSocial. Like the other request classes, the constructor resets the shared static
 * base URL according to the service type.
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

public class VegaIDConnectSocial implements ConstantAPI{

	private String mRequestTime;
	private String mToken;
	private String mConnectType;
	private LoadObjectListenerV1 mListener;
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	
	public VegaIDConnectSocial(NativeActivityBase act) {
		
		if ( NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID ) {
			
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			
			ApplicationBase.baseUrl = SDKUtils.getUrl();	
			
		}
		mAct = act;
	}
	
	public void setTime(String getTime) {
		mRequestTime = getTime;
	}
	public void setTag( AddRequestTag tag ) {
		mTag = tag;
	}
	
	public void setToken(String getToken) {
		mToken = getToken;
	}
	
	public void setConnectType(String connectType) {
		mConnectType = connectType;
	}
	
	public void setListener(LoadObjectListenerV1 listener) {
		mListener = listener;
	}
	public void doConnectSocial() {
		NewApiBaseV1 doConnectSocial = new NewApiBaseV1("checkconnectsocial", new JSONConverter() {

			@SuppressWarnings("rawtypes")
			@Override
			public Class getTypeClass(JSONObject jobject) {
				// Delegates to the default converter, so no particular model class is requested
				// for the reply.
				return super.getTypeClass(jobject);
			}
		}, mAct, mTag);
		doConnectSocial.setNeedCache(false)
		.setRequestMethod(Request.Method.POST)
		.setPara(RequestUtil.buildPara(
				ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY)
				, ParaItem.buildItem("request_time", mRequestTime)
				, ParaItem.buildItem("mode", "client")
				, ParaItem.buildItem("data", EncriptData(true))
				, ParaItem.buildItem("sign", doSign(EncriptData( false)))
				, ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct))
				));
		// The result goes only to whatever listener was set beforehand.
		doConnectSocial.loadObject(mListener);
	}
	
	/**
	 * The plaintext is CLIENT_KEY|token|connectType|localIp|CLIENT_SECRET, encrypted with
	 * CLIENT_SECRET and URL-encoded only when doPosdata is true.
	 */
	private String EncriptData(boolean doPosdata) {
		String encriptData = doPosdata ? (URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
				NativeVegaID.getInstance().CLIENT_KEY
				+ "|" +mToken + "|" + mConnectType
				+ "|" + VegaUtil.getLocalIpAddress() 
				+ "|" + NativeVegaID.getInstance().CLIENT_SECRET))) : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
						NativeVegaID.getInstance().CLIENT_KEY
						+ "|"  + mToken +  "|" + mConnectType
						+ "|" +VegaUtil.getLocalIpAddress() 
						+ "|" + NativeVegaID.getInstance().CLIENT_SECRET);
		return encriptData;
	}
	
	/**
	 * The signature layout is CLIENT_KEY|data|requestTime|localIp|CLIENT_SECRET, hashed with MD5
	 * and without a salt.
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|"
				+ data + "|" + mRequestTime 
				+ "|" + VegaUtil.getLocalIpAddress()
				+ "|" + NativeVegaID.getInstance().CLIENT_SECRET;

		return VegaUtil.MD5(sign);
	}
}
