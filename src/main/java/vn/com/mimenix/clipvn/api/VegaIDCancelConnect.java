/*
 * Sends a request that cancels a social-account connection, using the caller's token, connect type
 * and social id. Callers build it with an activity, fill every field through the setters, then
 * call doCancel, which posts the form and hands the result to the listener given through
 * setListener. The data field is a triple-DES ciphertext of the pipe-joined fields, keyed with the
 * client secret. The sign field is an MD5 of that ciphertext joined with the request time, the
 * local IP and the secret.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDCancelConnect implements ConstantAPI, Constant {
	private NativeActivityBase mAct;
	private LoadObjectListenerV1 mListener;
	private String mRequestTime, mToken, mConnectType, mSocialId;
	private AddRequestTag mTag;

	/**
	 * Writes the static ApplicationBase.baseUrl, picking the ZenID URL or the default one by
	 * service type. The setting is global, so any request built afterwards also uses this host.
	 */
	public VegaIDCancelConnect(NativeActivityBase act) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = act;
	}

	public void setTime(String time) {
		mRequestTime = time;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public void setConnectType(String connectType) {
		mConnectType = connectType;
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setSocialId(String socialId) {
		mSocialId = socialId;
	}
	
	public void setListener(LoadObjectListenerV1 listener) {
		mListener = listener;
	}

	/**
	 * Reads the fields when it is called, so the setters must run first. A field that was never
	 * set ends up as the literal text "null" in the encrypted string.
	 */
	public void doCancel() {
		NewApiBaseV1 doCancel = new NewApiBaseV1("cancelconnectsocial",
				new JSONConverter() {
					@SuppressWarnings("rawtypes")
					public Class getTypeClass(org.json.JSONObject jobj) {
						return super.getTypeClass(jobj);
					};
				}, mAct, mTag);
		ParaItem client_key = ParaItem.buildItem("client_key",
				NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time",
				mRequestTime);
		// The form value is the URL-encoded ciphertext, while the sign below hashes a second,
		// unencoded encryption of the same plaintext.
		ParaItem data = ParaItem.buildItem("data",
				EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign",
				doSign(EncriptData(false)));
		ParaItem access_token = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		// The mode is fixed as "client". The order of the parameters passed to buildPara differs
		// between these request classes.
		ParaItem mode = ParaItem.buildItem("mode", "client");

		doCancel.setNeedCache(false).setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(client_key, request_time, mode, data, sign,
						access_token));
		// The outcome goes to whatever listener was set. This class has no listener of its own,
		// unlike the avatar and email requests.
		doCancel.loadObject(mListener);
	}

	/**
	 * Builds the plaintext as client key|token|connect type|social id|local IP|client secret and
	 * encrypts it with the client secret as key. When check is true, the result is URL-encoded for
	 * the form body; when false, the raw ciphertext is returned for signing.
	 */
	private String EncriptData(boolean check) {
		String s = NativeVegaID.getInstance().CLIENT_KEY + "|" + mToken + "|"
				+ mConnectType + "|" + mSocialId + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if (check) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, s));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, s);
		}
	}

	/**
	 * Computes MD5 over client key|data|request time|local IP|client secret. The request time
	 * hashed here is the same mRequestTime sent as request_time.
	 */
	private String doSign(String data) {
		String s = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
				+ mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(s);
	}
}
