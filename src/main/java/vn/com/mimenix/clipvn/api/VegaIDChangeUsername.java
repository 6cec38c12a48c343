/*
 * Posts a username change to the account service and handles the reply itself. The constructor
 * takes the activity, tag, username, card and mobile, and the setters can replace any of them
 * before doChangeUsername. That method sends the client key, request time, stored access token, a
 * triple-DES payload of card and username, and an MD5 sign. The reply is typed as
 * VegaIDAccountObject. The built-in listener hides the progress dialog and reports errors as
 * toasts.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDChangeUsername implements ConstantAPI, Constant {
	private NativeActivityBase mAct;
	private String mRequestTime;
	private String mUserName;
	private String mMobile;
	private String mCard;
	private AddRequestTag mTag;
	/**
	 * A transport failure only hides the dialog, with no message shown.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String errorMess) {
			mAct.hideProgressDialog();
		}

		@Override
		public void onFinish(boolean result, VegaObject object, VegaJsonV1 json) {
			mAct.hideProgressDialog();
			// Success hides the soft keyboard. mMobile is used only here, never in the request
			// payload.
			if (result) {
				SDKUtils.hideSoftKeyboard(mAct);
				Bundle bundle = new Bundle();
				bundle.putString("send email or phone number", mMobile);
				bundle.putString("flag", "Change username");
				bundle.putBoolean("Change username", false);
				if (VegaUtil.isPhone(mMobile)) {
				}
				if (VegaUtil.isEmail(mMobile)) {
				}
			} else {
				// Both -102 and -103 show the access-token message and store -102 in isError. No
				// token refresh is attempted here.
				if (json.error == -102 || json.error == -103) {
					mAct.showToast(mAct
							.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else {
					// Other errors show the reply's "message". A missing key only prints the
					// JSONException.
					try {
						mAct.showToast((new JSONObject(json.toString())
								.getString("message")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	/**
	 * Everything except the request time is supplied here. setTime must still be called before
	 * doChangeUsername.
	 */
	public VegaIDChangeUsername(NativeActivityBase mAct, AddRequestTag mTag,
			String user, String card, String mobile) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}

		this.mAct = mAct;
		this.mTag = mTag;
		this.mUserName = user;
		this.mCard = card;
		this.mMobile = mobile;
	}

	public void setTime(String requestTime) {
		this.mRequestTime = requestTime;
	}

	public void setTag(AddRequestTag tag) {
		this.mTag = tag;
	}

	public void setUsername(String username) {
		this.mUserName = username;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

	public void setCard(String card) {
		this.mCard = card;
	}

	public void doChangeUsername() {
		NewApiBaseV1 api = new NewApiBaseV1("changeusername",
				new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject arg0) {
						return VegaIDAccountObject.class;
					}
				}, mAct, mTag);
		ParaItem itemClientKey = ParaItem.buildItem("client_key",
				NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem itemRequestTime = ParaItem
				.buildItem("request_time", mRequestTime);
		ParaItem itemData = ParaItem.buildItem("data", EnciptData(true));
		// The sign covers the ciphertext without URL encoding, while "data" carries the
		// URL-encoded form.
		ParaItem itemSign = ParaItem.buildItem("sign", doSign(EnciptData(false)));
		ParaItem mode = ParaItem.buildItem("mode", "client");
		ParaItem itemAccessToken = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		api.setPara(RequestUtil.buildPara(itemClientKey, mode, itemRequestTime,
				itemData, itemSign, itemAccessToken)).setRequestMethod(Request.Method.POST)
				.setNeedCache(false);
		api.loadObject(listener);

	}

	/**
	 * The plaintext is CLIENT_KEY|card|username|localIP|CLIENT_SECRET, with card before username,
	 * encrypted using CLIENT_SECRET as the key.
	 */
	private String EnciptData(boolean doUrlEncode) {
		String mData = NativeVegaID.getInstance().CLIENT_KEY + "|" + mCard
				+ "|" + mUserName + "|" + VegaUtil.getLocalIpAddress() + "|"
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
	 * MD5 of CLIENT_KEY|data|requestTime|localIP|CLIENT_SECRET. An unset request time is hashed as
	 * "null".
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
				+ mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(sign);
	}

}
