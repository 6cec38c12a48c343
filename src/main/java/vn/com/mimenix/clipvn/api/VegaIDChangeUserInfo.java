/*
 * Posts a profile update (full name, address, birthday, sex) to the account service. It uses the
 * same pattern as the other account calls: the constructor picks the base URL, and the setters
 * fill the fields. doChangeUserInfo then sends the client key, request time, stored access token,
 * a triple-DES payload of the profile fields and an MD5 sign. The reply goes unchanged to the
 * listener supplied by the caller.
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

public class VegaIDChangeUserInfo implements ConstantAPI, Constant {
	private NativeActivityBase mAct;
	private String mRequestTime;
	private String mFullName;
	private String mAddress;
	private String mBirthday;
	private String mSex;
	private AddRequestTag mTag;
	private LoadObjectListenerV1 mListener;


	public VegaIDChangeUserInfo(NativeActivityBase mAct) {
		// Replaces the static, process-wide base URL with the ZenID or default address.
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

	/**
	 * Sets all four profile fields at once. Their order here matches their order in the encrypted
	 * payload.
	 */
	public void setParam(String mFullName, String address, String birthday,
			String mSex) {
		this.mFullName = mFullName;
		this.mAddress = address;
		this.mBirthday = birthday;
		this.mSex = mSex;
	}

	public void setListener(LoadObjectListenerV1 listener) {
		this.mListener = listener;
	}

	/**
	 * The anonymous converter only defers to JSONConverter's own type choice.
	 */
	public void doChangeUserInfo() {
		NewApiBaseV1 api = new NewApiBaseV1("changeuserinfo",
				new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject arg0) {
						return super.getTypeClass(arg0);
					}
				}, mAct, mTag);
		ParaItem itemClientKey = ParaItem.buildItem("client_key",
				NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem itemRequestTime = ParaItem
				.buildItem("request_time", mRequestTime);
		ParaItem itemAccessToken = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem itemData = ParaItem.buildItem("data", EncriptData(true));
		// The sign is built from the ciphertext without URL encoding, while "data" sends the
		// URL-encoded one.
		ParaItem itemSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem mode = ParaItem.buildItem("mode", "client");
		api.setPara(RequestUtil.buildPara(itemClientKey, mode, itemRequestTime,
				itemAccessToken, itemData, itemSign)).setNeedCache(false)
				.setRequestMethod(Request.Method.POST);
		api.loadObject(mListener);

	}

	/**
	 * The plaintext is CLIENT_KEY|fullName|address|birthday|sex|localIP|CLIENT_SECRET. For
	 * example, "An", "HN", "1990-01-01", "1" gives "KEY|An|HN|1990-01-01|1|IP|SECRET". A null
	 * field becomes the text "null".
	 */
	private String EncriptData(boolean doUrlEncode) {
		String mData = NativeVegaID.getInstance().CLIENT_KEY + "|" + mFullName
				+ "|" + mAddress + "|" + mBirthday + "|" + mSex + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if (doUrlEncode) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, mData));
		} else {
			return VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, mData);
		}
	}

	/**
	 * MD5 of CLIENT_KEY|data|requestTime|localIP|CLIENT_SECRET. The request time must be set
	 * first, or "null" is hashed.
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
				+ mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(sign);
	}

}
