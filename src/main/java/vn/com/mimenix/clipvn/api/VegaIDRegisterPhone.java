/*
 * Sends a POST "otpregister" request for a phone number or email and acts on the reply. Callers
 * set the time, salt, contact and resend flag, then call doRegisterPhone. The payload is
 * Triple-DES of key|contact|device id|IP|secret, and the sign is an MD5 over key, ciphertext,
 * salt, IP, time and secret. On success a first send opens a confirm screen, a game-specific one
 * for VEGAGAME; a resend only shows a toast.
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
import vn.com.mimenix.clipvn.screen.VegaIDConfirmRegisterByPhoneEmail;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmRegisterByPhoneEmailForGame;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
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

public class VegaIDRegisterPhone implements ConstantAPI, Constant {

	private String mRequestTime;
	private String mSalt;
	private NativeActivityBase mAct;
	private String mMobile;
	private AddRequestTag mTag;
	/**
	 * True marks a resend: success shows a toast without navigating, and failure sends no GA error
	 * event.
	 */
	private boolean isResendStatus;

	public VegaIDRegisterPhone(NativeActivityBase activity) {
		// Overwrites ApplicationBase.baseUrl, so the service type must be set before construction.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		}else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = activity;
	}

	public void setTime(String time) {
		mRequestTime = time;
	}

	public void setResendStatus(boolean isRegisterStatus){
		isResendStatus = isRegisterStatus;
	}

	public void setSalt(String salt) {
		mSalt = salt;
	}

	/**
	 * The value goes into the encrypted payload and is passed to the confirm screen as
	 * "phone_or_email".
	 */
	public void setMailPhone(String mobile) {
		mMobile = mobile;
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void doRegisterPhone() {
		// The converter keeps the default type, so no account object is built from this reply.
		NewApiBaseV1 doRegisterPhone = new NewApiBaseV1("otpregister", new JSONConverter(){
			@Override
			public Class getTypeClass(JSONObject jsonObject) {
				return super.getTypeClass(jsonObject);
			}		
		} ,mAct, mTag);
		
		ParaItem client_key=ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time=ParaItem.buildItem("request_time", mRequestTime);
		// The data parameter carries the URL-encoded ciphertext, while the sign below hashes the
		// raw ciphertext.
		ParaItem data=ParaItem.buildItem("data", EncriptData(true));;
		ParaItem sign=ParaItem.buildItem("sign", doSign(EncriptData(false)));	
		doRegisterPhone.setNeedCache(false).setRequestMethod(
				Request.Method.POST).setPara(RequestUtil.buildPara(client_key,request_time, data, sign));
		// Returns at once; the result arrives in listener.
		doRegisterPhone.loadObject(listener);
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String errorString) {
			// A transport failure clears the login flag and shows the error text with code -404.
			NativeVegaID.getInstance().isLogined = false;
			mAct.hideProgressDialog();
			mAct.showToastError(-404, errorString);
			GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", errorString);
			mAct.setLogEventFirebase("47","REGISTER-PHONE-ERROR","ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject response,
							 VegaJsonV1 vegaJson) {
			mAct.hideProgressDialog();
			if (isSuccess) {
				mAct.setLogEventFirebase("48","REGISTER-PHONE-SUCCESS","ACCOUNT-INFORMATION");
				GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", "");
				if (isResendStatus){
					mAct.showToast(mAct.getString(R.string.resend_success));
				}else {
					// On a first send, the keyboard is hidden before the confirm screen opens with
					// the contact.
					SDKUtils.hideSoftKeyboard(mAct);
					Bundle data2justToPass=new Bundle();
					data2justToPass.putString("phone_or_email", mMobile);
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
						mAct.showDetailScreen(new VegaIDConfirmRegisterByPhoneEmailForGame(),data2justToPass);
					}else {
						mAct.showDetailScreen(new VegaIDConfirmRegisterByPhoneEmail(),data2justToPass);
					}
				}
			} else {
				// A server rejection shows vegaJson.error with the message parsed from the
				// response JSON.
				mAct.setLogEventFirebase("47","REGISTER-PHONE-ERROR","ACCOUNT-INFORMATION");
				NativeVegaID.getInstance().isLogined = false;
				try {
					mAct.showToastError(vegaJson.error, new JSONObject(
							vegaJson.toString()).getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!isResendStatus){
					GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR",
							vegaJson.message);
				}
			}
		}
	};

	// Triple-DES encrypted payload, URL-encoded when sent as a request parameter
	private String EncriptData(boolean isEncode) {
		// Pipe-joined as key|contact|device id|IP|secret, for example
		// key|0901234567|<device>|<ip>|secret.
		String data = NativeVegaID.getInstance().CLIENT_KEY
				+ "|"
				+ mMobile
				+ "|"
				+ Utils.getDeviceId(mAct)
				+ "|"
				+ VegaUtil.getLocalIpAddress()
				+ "|"+NativeVegaID.getInstance().CLIENT_SECRET;		
		// true adds URL encoding for the request parameter; false returns the ciphertext for
		// signing.
		return isEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data))
				: VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
	}
	
	private String doSign(String data) {
		// Same layout as the username registration sign: key|ciphertext|salt|IP|time|secret,
		// hashed with MD5.
		String signString =NativeVegaID.getInstance().CLIENT_KEY
				+ "|" + data + "|" + mSalt + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(signString);
	}
}
