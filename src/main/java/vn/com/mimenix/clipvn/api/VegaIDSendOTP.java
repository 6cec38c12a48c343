/*
 * Asks the server to send an OTP to a phone number or email. Setters collect the contact, OTP
 * type, request time, flag and request tag. sendOTP then posts them to "authorize/sendotp", with
 * the contact triple-DES encrypted under the client secret and an MD5 signature that also covers
 * the type. The remembered access token is sent as well. On success the listener picks its toast
 * by mFlag; on failure it picks the message by error code.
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

public class VegaIDSendOTP implements ConstantAPI{
	
	private NativeActivityBase mAct;
	private String mMobileOrMail, mRequestTime, mFlag;
	private AddRequestTag mTag;
	private Bundle mBundle;
	private String mType, mIsRemove;
	private  boolean mIsShowAddCard;
	private ParaItem access_token;
	
	/**
	 * Overwrites the shared static ApplicationBase.baseUrl, choosing the ZenID URL or the default
	 * one. This affects every request built afterwards.
	 */
	public VegaIDSendOTP(NativeActivityBase activity) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}

		mAct = activity;
	}
	
	public void setTime(String mReqTime) {
		this.mRequestTime = mReqTime;
	}
	
	public void setMailPhone(String mobile_mail) {
		this.mMobileOrMail = mobile_mail;
	}

	public void setTag(AddRequestTag mTag) {
		this.mTag = mTag;
	}
	
	public void setFlag(String mFlag) {
		this.mFlag = mFlag;
	}

	public void isShowCard(boolean mShowCard) {
		this.mIsShowAddCard = mShowCard;
	}

	public void setType(String mType) {
		this.mType = mType;
	}
	public void setRemove(String remove) {
		this.mIsRemove = remove;
	}
	/**
	 * Expects setMailPhone, setType, setTime and setFlag to have been called. The contact is
	 * encrypted twice: URL-encoded for "data" and raw for the signature. The reply is converted as
	 * a String.
	 */
	public void sendOTP() {
		NewApiBaseV1 sendOtp = new NewApiBaseV1("authorize/sendotp", new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject root) {
				return String.class;
			}
		}, mAct, mTag);

		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem data = ParaItem.buildItem("data", EncripData(mMobileOrMail, true));
		ParaItem type = ParaItem.buildItem("type", mType);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem api_sign = ParaItem.buildItem("sign", getSign(EncripData(mMobileOrMail, false), mType));
		ParaItem mode = ParaItem.buildItem("mode", "client");
		// A missing remembered token is sent as an empty "access_token" instead of null.
		// access_token is a field, so it is rebuilt on every call.
		if (PreferenceUtil.getRememberAccessToken(mAct) != null) {
			access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		} else {
			access_token = ParaItem.buildItem("access_token", "");
		}
		sendOtp
				.setPara(RequestUtil.buildPara(client_key, data, mode, type, request_time, api_sign,access_token)).setRequestMethod(Request.Method.POST)
				.setNeedCache(false);
		
		sendOtp.loadObject(listener);
	}
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String message) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
		}

		@Override
		public void onFinish(boolean success, VegaObject data, VegaJsonV1 response) {
			mAct.hideProgressDialog();
			if (success) {
				SDKUtils.hideSoftKeyboard(mAct);
				// mFlag must be non-null here because equals is called on it. Flags other than the
				// two checked get no success toast.
				if (mFlag.equals("resend otp email")) {
					mAct.showToast("Mã OTP đã được gửi lại về email của bạn.");
				} else if (mFlag.equals("update mail or phone")) {
					try {
						mAct.showToast(new JSONObject(response.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Error codes -102 and -103 get fixed string resources instead of the server's
				// message. Every other code shows the server "message", if the reply has one.
				if(response.error == -102){
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if(response.error == -103){
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				}else{
					try {
						mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mFlag.equals("confirm register phone")) {
					}
				}
			}
		}
	};
	
	/**
	 * Joins client key, contact, local IP and client secret with "|" and triple-DES encrypts the
	 * result keyed by the client secret. URL encoding is applied only when isUrlEncode is true,
	 * which is the case for the request field.
	 */
	private String EncripData(String mobile_mail, boolean isUrlEncode) {
		String data = "";
		String raw = NativeVegaID.getInstance().CLIENT_KEY + "|" + mobile_mail + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		if (isUrlEncode) {
			data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, raw));
		} else {
			data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, raw);
		}
		return data;
	}
	/**
	 * The type sits between request time and IP, as key|cipher|time|type|ip|secret. This differs
	 * from the reset-password signature, which has no type. The result is MD5-hashed.
	 */
	private String getSign(String em, String type) {
		String sign = "";
		String raw = NativeVegaID.getInstance().CLIENT_KEY + "|" + em + "|" + mRequestTime + "|" + type + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		sign = VegaUtil.MD5(raw);
		return sign;
	}

}
