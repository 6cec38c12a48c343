/*
 * Requests a change of the account's email, or of the phone number, using the new address and a
 * card value, and routes the reply to the right screen. The setters fill the fields, and
 * doChangeMail posts triple-DES-encrypted data with an MD5 sign, as the other request classes do.
 * On success, the screen chosen depends on three caller-set values: isFlag from setFlag(), mCheck
 * from setResendStatus and mFlag from setFlag(String). On the -103 error, it fetches a server time
 * and starts a VegaIDRefreshToken request for the same address.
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

public class VegaIDChangeEmail implements ConstantAPI, Constant {
	private NativeActivityBase mAct;
	/**
	 * Set to true only by the no-argument setFlag(). When true, onFinish routes by mCheck and
	 * never reads mFlag.
	 */
	private boolean isFlag = false;
	private String mRequestTime, mNewMail, mCard, mFlag;
	private AddRequestTag mTag;
	/**
	 * Used only when isFlag is true. True means a resend, which only shows a toast; false opens
	 * the confirmation screen.
	 */
	private boolean mCheck;

	public VegaIDChangeEmail(NativeActivityBase act) {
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

	public void setFlag() {
		isFlag = true;
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setNewMail(String newMail) {
		mNewMail = newMail;
	}

	public void setCard(String card) {
		mCard = card;
	}

	public void setResendStatus(boolean b) {
		mCheck = b;
	}

	/**
	 * Read only when isFlag is false. In that case it must be non-null, since onFinish calls
	 * equals on it. Only the exact text "update email" opens the confirmation screen.
	 */
	public void setFlag(String flag) {
		mFlag = flag;
	}

	public void doChangeMail() {
		NewApiBaseV1 doChangeMail = new NewApiBaseV1("changeemail",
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
		ParaItem access_token = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		// As in the other requests, data is the URL-encoded ciphertext, while the sign hashes a
		// second, raw encryption of the same plaintext.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign",
				doSign(EncriptData(false)));
		ParaItem mode = ParaItem.buildItem("mode", "client");

		doChangeMail.setPara(
				RequestUtil.buildPara(client_key, mode, request_time,
						access_token, data, sign)).setNeedCache(false)
				.setRequestMethod(Request.Method.POST)
				.loadObject(listener);
	}

	/**
	 * The plaintext is client key|new mail|card|local IP|client secret, encrypted with the client
	 * secret as key. Check selects URL-encoding for the form body.
	 */
	private String EncriptData(boolean check) {
		String s = NativeVegaID.getInstance().CLIENT_KEY + "|" + mNewMail + "|"
				+ mCard + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if (check) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, s));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, s);
		}
	}

	private String doSign(String data) {
		String s = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
				+ mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(s);
	}

	/**
	 * Every outcome hides the progress dialog. Success logs Firebase event "8", while failures log
	 * "7" and also send a Google Analytics CHANGE_EMAIL ERROR event.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String errorMess) {
			mAct.hideProgressDialog();

			mAct.showToastError(-404, errorMess);
			GaUtil.getInstant(mAct).sendEvent("CHANGE_EMAIL", "ERROR", errorMess);
			mAct.setLogEventFirebase("7", "CHANGE-EMAIL-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
			mAct.hideProgressDialog();

			if (success) {
				mAct.setLogEventFirebase("8", "CHANGE-EMAIL-SUCCESS", "ACCOUNT-INFORMATION");
				if (isFlag) {
					// With setFlag() and setResendStatus(true), a success only shows the resend
					// toast. With false, it opens the confirmation fragment, passing the address
					// under "phone_or_email".
					if (mCheck) {
						mAct.showToast(mAct
								.getString(R.string.resend_phone_success));
					} else {

						Bundle b = new Bundle();
						b.putString("phone_or_email", mNewMail);
						mAct.showDetailScreen(
								new VegaIDConfirmUpdateEmailOrPhoneFragment(), b);
					}
				} else {
					if (mFlag.equals("update email")) {

						SDKUtils.hideSoftKeyboard(mAct);

						GaUtil.getInstant(mAct).sendEvent("CHANGE_EMAIL", "SUCCESS", "");

						Bundle b = new Bundle();
						if (VegaUtil.isEmail(mNewMail)) {
							b.putBoolean("send email or phone number", true);
						} else {
							b.putBoolean("send email or phone number", false);
						}
						// The server's data string is passed on as the screen's message, along
						// with the new address.
						b.putString("message", json.data);
						b.putString("confirm update email or phone", mNewMail);
						mAct.showDetailScreen(
								new VegaIDFragmentConfirmUpdateEmailOrPhone(), b);
					} else {
						mAct.showToast(mAct
								.getString(R.string.resend_phone_success));
					}
				}
			} else {
				mAct.setLogEventFirebase("7", "CHANGE-EMAIL-ERROR", "ACCOUNT-INFORMATION");
				GaUtil.getInstant(mAct).sendEvent("CHANGE_EMAIL", "ERROR", json.message);

				// -102 clears the remembered token and sets the error state, the same as in the
				// avatar request.
				if (json.error == -102) {
					mAct.showToastError(-102, mAct
							.getString(R.string.accesstoken_error));
					PreferenceUtil.removeRememberToken(mAct);
					mAct.isError = -102;
				} else if (json.error == -103) {
					// On -103, setOnTime first obtains a time string. The callback then builds a
					// VegaIDRefreshToken for the same address, with that time, flag "CHANGE_MAIL"
					// and resend false.
					SDKUtils.setOnTime(mAct, new OnTimeListener() {

						@Override
						public void onResult(String s) {
							VegaIDRefreshToken token = new VegaIDRefreshToken(
									mAct);
							token.setMobile(mNewMail);
							token.setTime(s);
							token.setFlag("CHANGE_MAIL");
							token.setResendStatus(false);
							token.doRefreshToken();
						}
					});
				} else {
					// Other codes show the response's "message" field. If parsing fails, the
					// exception is only printed, and the user sees no toast.
					try {
						mAct.showToastError(
								json.error,
								new JSONObject(json.toString())
										.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

}
