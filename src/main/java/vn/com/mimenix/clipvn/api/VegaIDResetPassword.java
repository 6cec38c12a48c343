/*
 * Sends a password reset request. The caller fills in the contact, new password, code, request
 * time and request tag through setters, then calls doResetPassword, which posts them to
 * "pwd_reset". The new password is MD5-hashed, joined with the other fields and the client
 * credentials, and triple-DES encrypted under the client secret. An MD5 signature over that
 * ciphertext and the request time goes with it. The listener sends the activity back to a login
 * screen on success and shows an error toast on failure.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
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

public class VegaIDResetPassword implements ConstantAPI {

	private String mEmailOrPhone, mNewPass, mCode, mRequestTime;
	private NativeActivityBase mAct;
	private NewApiBaseV1 doReset;
	private AddRequestTag mAddRequestTag;

	/**
	 * Writes the shared static ApplicationBase.baseUrl, choosing the ZenID URL or the default one
	 * by service type. Creating this object therefore changes the base URL for every request built
	 * after it, from any class.
	 */
	public VegaIDResetPassword(NativeActivityBase activity) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}

		mAct = activity;
	}

	public void setTime(String time){
		mRequestTime = time;
	}
	public void setRequestTag(AddRequestTag mRequest) {
		mAddRequestTag = mRequest;
	}

	public void setCode(String mCode) {
		this.mCode = mCode;
	}

	public void setMailPhone(String mMailPhone) {
		this.mEmailOrPhone = mMailPhone;
	}

	public void setNewPass(String mNewPass) {
		this.mNewPass = mNewPass;
	}

	/**
	 * The setters must run first, because every field they set goes into the encrypted payload or
	 * the signature. EncriptData runs twice: once URL-encoded for the "data" field and once raw
	 * for the signature. The signature therefore covers the ciphertext before URL encoding.
	 */
	public void doResetPassword() {
		doReset = new NewApiBaseV1("pwd_reset", new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject root) {
				return super.getTypeClass(root);
			}
		}, mAct, mAddRequestTag);
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem data = ParaItem.buildItem("data", EncriptData(mNewPass, mCode, mEmailOrPhone, true));
		ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(mNewPass, mCode, mEmailOrPhone, false)));
		ParaItem mode = ParaItem.buildItem("mode", "client");
		doReset.setPara(RequestUtil.buildPara(client_key, request_time, data, mode, sign)).setNeedCache(false).setRequestMethod(Request.Method.POST);
		doReset.loadObject(listener);

	}

	/**
	 * Both paths hide the progress dialog that the caller is expected to have opened.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String error) {

			GaUtil.getInstant(mAct).sendEvent("MISS PASSWORD", "ERROR", error);
			mAct.hideProgressDialog();
			mAct.showToastError(-404, error);
			mAct.setLogEventFirebase("49", "RESET-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean success, VegaObject data, VegaJsonV1 response) {
			mAct.hideProgressDialog();

			try {
				// The server message is shown on success and on failure alike; a reply with no
				// "message" key only prints a stack trace.
				mAct.showToast(new JSONObject(response.toString()).getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (success) {
				mAct.setLogEventFirebase("50", "RESET-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");
				SDKUtils.hideSoftKeyboard(mAct);
				GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", response.message);
				((VegaIDActivityHome) mAct).isFocusPassword = true;
				// The shared service type decides which login screen is pushed back: NHAC gets its
				// own login fragment.
				if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
					mAct.backHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
				} else {
					mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
				}

			} else {
				mAct.setLogEventFirebase("49", "RESET-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
				try {
					mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", response.message);
			}
		}
	};

	/**
	 * Joins client key, MD5 of the new password, code, contact, local IP address and client secret
	 * with "|", for example "K|<md5>|123456|0901234567|<ip>|S". It then triple-DES encrypts that
	 * string keyed by the client secret. urlEncode only decides whether the ciphertext is
	 * URL-encoded afterwards.
	 */
	private String EncriptData(String passNew, String code, String emailPhone, boolean urlEncode) {
		String raw = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.MD5(passNew) + "|" + code + "|" + emailPhone + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		String data = "";
		if (urlEncode) {
			data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, raw));
		} else {
			data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, raw);
		}
		return data;
	}

	/**
	 * MD5 of client key, the raw ciphertext, mRequestTime, local IP and client secret joined by
	 * "|". mRequestTime here is the same value sent as "request_time".
	 */
	private String getSign(String em) {
		String sign = "";
		
		String raw = NativeVegaID.getInstance().CLIENT_KEY + "|" + em + "|" + mRequestTime + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		sign = VegaUtil.MD5(raw);
		return sign;
	}
}
