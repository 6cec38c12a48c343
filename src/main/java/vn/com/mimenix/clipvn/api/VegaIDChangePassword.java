/*
 * Posts a password change to the account service. The old and new passwords are MD5-hashed as they
 * are set, then packed with the client key, local IP and client secret into a triple-DES payload,
 * and signed together with the request time. Callers set the time, tag, both passwords and a
 * listener, then call doChangePassword. The class does not handle the reply; it goes to the
 * caller's listener.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import java.net.URLEncoder;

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

public class VegaIDChangePassword implements ConstantAPI, Constant {
	private NativeActivityBase mAct;
	private String mRequestTime;
	private String mOldPass;
	private String mNewPass;
	private LoadObjectListenerV1 mListener;
	private AddRequestTag mTag;

	public VegaIDChangePassword(NativeActivityBase mAct) {
		// Replaces the process-wide static base URL according to the service type before any
		// request is built.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		this.mAct = mAct;
	}

	public void setTime(String requestTime) {
		this.mRequestTime = requestTime;
	}

	public void setTag(AddRequestTag mTag) {
		this.mTag = mTag;
	}

	public void setOldPass(String oldPass) {
		// Stores only the MD5 hash, so the raw password is never kept in this object or put in the
		// payload.
		this.mOldPass = VegaUtil.MD5(oldPass);
	}

	public void setNewPass(String newPass) {
		this.mNewPass = VegaUtil.MD5(newPass);
	}

	/**
	 * Receives the reply directly, so error codes and progress dialogs are the caller's
	 * responsibility.
	 */
	public void setListener(LoadObjectListenerV1 listener) {
		this.mListener = listener;
	}

	public void doChangePassword() {
		NewApiBaseV1 api = new NewApiBaseV1("changepwd", new JSONConverter(),
				mAct, mTag);
		ParaItem itemclientKey = ParaItem.buildItem("client_key",
				NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem itemrequestUrl = ParaItem
				.buildItem("request_time", mRequestTime);
		// The sign uses the ciphertext without URL encoding. "data" carries the URL-encoded form.
		ParaItem itemSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem itemData = ParaItem.buildItem("data", EncriptData(true));
		ParaItem itemAccessToken = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem mode = ParaItem.buildItem("mode", "client");
		api.setNeedCache(false).setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(itemclientKey, mode, itemrequestUrl,
						itemSign, itemData, itemAccessToken));
		api.loadObject(mListener);

	}

	/**
	 * The plaintext order is CLIENT_KEY|oldHash|newHash|localIP|CLIENT_SECRET, encrypted with
	 * CLIENT_SECRET as the key.
	 */
	private String EncriptData(boolean doURLEncode) {
		String mData = NativeVegaID.getInstance().CLIENT_KEY + "|" + mOldPass
				+ "|" + mNewPass + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if (doURLEncode) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, mData));
		} else {
			return VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, mData);
		}
	}

	/**
	 * MD5 of CLIENT_KEY|data|requestTime|localIP|CLIENT_SECRET. setTime must be called before
	 * doChangePassword.
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
				+ mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(sign);
	}

}
