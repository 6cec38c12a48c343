/*
 * Sends a change-mobile request to the account service and sends the reply on to a confirmation
 * screen, a toast or a token refresh. Callers set the request time, mobile, card and optionally
 * the flag, resend status and tag, then call doChangePhone. That call posts the client key,
 * request time, stored access token, a triple-DES encrypted data payload and an MD5 sign. When the
 * reply arrives, the shared listener reads the same fields, so isFlag and mCheck decide which
 * fragment opens or whether only a resend toast appears.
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
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentConfirmUpdateEmailOrPhone;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDChangeMobile implements Constant, ConstantAPI {
	private NativeActivityBase mAct;
	private String mRequestTime;
	private String mMobile;
	private boolean isFlag = false;
	private String mCard;
	private boolean mCheck;
	private AddRequestTag mTag;

	/**
	 * Reply handler for doChangePhone. Both callbacks hide the progress dialog before anything
	 * else and log analytics events, with one event name for success and another for error.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String errorMess) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, errorMess);
			GaUtil.getInstant(mAct).sendEvent("CHANGE_PHONENUMBER",
					"ERROR", errorMess);
			mAct.setLogEventFirebase("9",
					"CHANGE-PHONE-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean result, VegaObject object, VegaJsonV1 json) {
			mAct.hideProgressDialog();
			if (result) {
				mAct.setLogEventFirebase("10",
						"CHANGE-PHONE-SUCCESS", "ACCOUNT-INFORMATION");
				SDKUtils.hideSoftKeyboard(mAct);
				GaUtil.getInstant(mAct).sendEvent("CHANGE_PHONENUMBER",
						"SUCCESS", "");
				// isFlag can only be set to true, through setFlag. mCheck true marks a resend, so
				// a toast replaces opening the confirmation screen a second time.
				if (isFlag) {
					if (!mCheck) {
						Bundle bundle = new Bundle();
						bundle.putString("phone_or_email", mMobile);
						mAct.showDetailScreen(
								new VegaIDConfirmUpdateEmailOrPhoneFragment(),
								bundle);
					} else {
						mAct.showToast(mAct
								.getString(R.string.resend_phone_success));
					}
				} else {
					Bundle bundle = new Bundle();
					// The fragment is told whether mMobile looks like an email. Only the non-email
					// case also stores false under "update or change email or phone". The server's
					// json.data is passed on as "message".
					if (VegaUtil.isEmail(mMobile)) {
						bundle.putBoolean("send email or phone number", true);
					} else {
						bundle.putBoolean("send email or phone number", false);
						bundle.putBoolean("update or change email or phone", false);
					}

					bundle.putString("confirm update email or phone", mMobile);
					bundle.putString("message", json.data);
					if (!mCheck) {
						mAct.showDetailScreen(
								new VegaIDFragmentConfirmUpdateEmailOrPhone(),
								bundle);
					} else {
						mAct.showToast(mAct
								.getString(R.string.resend_phone_success));
					}
				}
			} else {
				mAct.setLogEventFirebase("9",
						"CHANGE-PHONE-ERROR", "ACCOUNT-INFORMATION");
				GaUtil.getInstant(mAct).sendEvent("CHANGE_PHONENUMBER",
						"ERROR", json.message);
				// Error -102 shows the access-token message and stores -102 in the activity's
				// isError field.
				if (json.error == -102) {
					mAct.showToastError(-102,
							mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (json.error == -103) {
					// For -103, a time value is first fetched asynchronously. A VegaIDRefreshToken
					// is then built with the same mobile, the flag "CHANGE_MOBILE" and resend off.
					SDKUtils.setOnTime(mAct, new OnTimeListener() {

						@Override
						public void onResult(String onTime) {
							VegaIDRefreshToken mToken = new VegaIDRefreshToken(
									mAct);
							mToken.setMobile(mMobile);
							mToken.setTime(onTime);
							mToken.setFlag("CHANGE_MOBILE");
							mToken.setResendStatus(false);
							mToken.doRefreshToken();
						}
					});
				} else {
					// Any other error re-parses the reply's string form to read "message". If that
					// key is missing, the JSONException is only printed and no toast is shown.
					try {
						mAct.showToastError(json.error,
								new JSONObject(json.toString())
										.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	public VegaIDChangeMobile(NativeActivityBase mAct) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			// Replaces the static ApplicationBase.baseUrl with the ZenID or the default URL,
			// depending on the service type. The change applies process-wide, not just to this
			// instance.
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}

		this.mAct = mAct;
	}

	public void setTime(String requestTime) {
		this.mRequestTime = requestTime;
	}

	/**
	 * One-way switch with no way to clear it. It selects the
	 * VegaIDConfirmUpdateEmailOrPhoneFragment path in the listener.
	 */
	public void setFlag() {
		this.isFlag = true;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

	public void setCard(String card) {
		this.mCard = card;
	}

	public void setTag(AddRequestTag mTag) {
		this.mTag = mTag;
	}

	/**
	 * True means this call is a resend. A success then only shows a toast.
	 */
	public void setResendStatus(boolean resend) {
		this.mCheck = resend;
	}

	public void doChangePhone() {
		NewApiBaseV1 api = new NewApiBaseV1("changemobile",
				new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject arg0) {
						return super.getTypeClass(arg0);
					}
				}, mAct, mTag);
		ParaItem itemclientKey = ParaItem.buildItem("client_key",
				NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem itemrequestTime = ParaItem
				.buildItem("request_time", mRequestTime);
		ParaItem itemDevice = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		// "data" carries the URL-encoded ciphertext, while the sign on the next line is computed
		// from the ciphertext without URL encoding.
		ParaItem itemData = ParaItem.buildItem("data", EncriptData(true));
		ParaItem itemSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem mode = ParaItem.buildItem("mode", "client");
		api.setPara(RequestUtil.buildPara(itemclientKey, itemrequestTime,
				itemDevice, mode, itemData, itemSign)).setNeedCache(false)
				.setRequestMethod(Request.Method.POST).loadObject(listener);

	}

	/**
	 * The plaintext is CLIENT_KEY|mobile|card|localIP|CLIENT_SECRET, encrypted with CLIENT_SECRET
	 * as the key. For example, mobile "0901" and card "C1" give "KEY|0901|C1|IP|SECRET". An unset
	 * field is concatenated as the text "null".
	 */
	private String EncriptData(boolean doUrlEncode) {
		String mData = NativeVegaID.getInstance().CLIENT_KEY + "|" + mMobile
				+ "|" + mCard + "|" + VegaUtil.getLocalIpAddress() + "|"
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
	 * Hashes CLIENT_KEY|data|requestTime|localIP|CLIENT_SECRET with MD5. setTime must run before
	 * doChangePhone, or the text "null" is hashed in place of the time.
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
				+ mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(sign);
	}

}
