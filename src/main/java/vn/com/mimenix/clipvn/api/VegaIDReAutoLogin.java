/*
 * Renews the session at "authorize/refreshtoken" using the stored refresh token, and reports the
 * outcome as an automatic login. The constructor selects the host, and setTime must be called
 * before doRefreshToken because the time is both sent and signed. On success the singleton is
 * marked logged in, and the account, both tokens and the raw JSON are saved. Analytics and GA
 * "SUCCESS" events are then sent and a login listener is notified with NORMAL_LOGIN. On a network
 * error or a failed response the singleton is marked logged out and a GA failure is recorded.
 * Error -214 also clears the session and fires the token-expired callback, and the game listener
 * receives the error with a null account.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import com.android.volley.Request;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.projectbase.ga.GaUtil;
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

public class VegaIDReAutoLogin implements ConstantAPI {
	private Context mAct;
	private AddRequestTag mTag;
	private String mRequestTime;

	public VegaIDReAutoLogin(Context act) {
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

	/**
	 * The anonymous converter defers to the default type mapping, and the account is parsed from
	 * the raw data later in onFinish.
	 */
	public void doRefreshToken() {
		JSONConverter jsonConverter = new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject json) {
				return super.getTypeClass(json);
			}

		};
		NewApiBaseV1 baseApi = new NewApiBaseV1("authorize/refreshtoken", jsonConverter, mAct, mTag);

		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		// The data field is the URL-encoded ciphertext, while the signature is computed over the
		// unencoded form; a null mRequestTime enters the signature as "null".
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem ti = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
		// The refresh token is the one saved by the previous successful refresh or login.
		ParaItem token = ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(mAct));
		ParaItem mode = ParaItem.buildItem("mode", "client");
		baseApi.setPara(RequestUtil.buildPara(client_key, mode, data, ti, sign, token))
				.setNeedCache(false).setRequestMethod(Request.Method.POST);
		baseApi.loadObject(listener);

	}

	// 3DES-encrypts "clientKey|localIp|clientSecret"; URL-encoded when check is true
	private String EncriptData(boolean check) {
		String formula = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		String pre = "";
		String after = "";
		if (check) {
			pre = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, formula);
			after = URLEncoder.encode(pre);
		} else {
			after = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, formula);
		}
		return after;
	}

	private String getSign(String data) {
		String sign = "";
		String formular = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress()
				+ "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		sign = VegaUtil.MD5(formular);
		return sign;
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {


		// A transport failure is reported to the game listener as code -404 with null account and
		// login type; the GA label falls back to an empty string when no account is stored.
		public void onRequestError(String msg) {
			NativeVegaID.getInstance().isLogined = false;

			if (NativeVegaID.getInstance().mLoginGameListener != null) {
				NativeVegaID.getInstance().mLoginGameListener.onLogin(-404, msg, null, null);
			}
			VegaIDAccountObject acc = PreferenceUtil.getAccountInformation(mAct);
			if (acc != null) {
				GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL-404", acc.mId);
			} else
				GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL-404", "");
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
			// The error code is logged for every response, successful or not.
			Log.e("get profile again", String.valueOf(response.error));
			if (isSuccess) {
				NativeVegaID.getInstance().isLogined = true;
				Gson gson = new Gson();
				VegaIDAccountObject mAcc = gson.fromJson(response.data, VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = mAcc;
				// Both the access and refresh tokens are persisted before any listener runs, so a
				// listener that starts another request sees the new tokens.
				PreferenceUtil.saveRememberToken(mAct, mAcc);
				PreferenceUtil.saveRefreshToken(mAct, mAcc.mRefresh_Token);

				PreferenceUtil.saveAccountInformation(mAct, response.data);

                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
                    Bundle params = new Bundle();
                    params.putString("User ID", mAcc.mId);
                    params.putString("User Name", mAcc.mName);
                    params.putString("date time", mRequestTime);
                    logger.logEvent("Auto Login", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }


				GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "SUCCESS", mAcc.mId);
				try {
					// ZenID is routed like the game service here, so both get the numeric code.
					// Each listener is null-checked, so with none registered no callback fires.
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME
							|| NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
						if (NativeVegaID.getInstance().mLoginGameListener != null) {
							JSONObject jj = new JSONObject(response.toString());
							NativeVegaID.getInstance().mLoginGameListener.onLogin(jj.getInt("code"), jj.getString("message"), mAcc, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
						}
					} else {
						if (NativeVegaID.getInstance().mLoginListener != null) {
							JSONObject jj = new JSONObject(response.toString());
							NativeVegaID.getInstance().mLoginListener.onLogin(jj.getString("message"), mAcc, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				NativeVegaID.getInstance().isLogined = false;
				VegaIDAccountObject acc = PreferenceUtil.getAccountInformation(mAct);
				if (acc != null) {
					// The GA action joins "FAIL" with the code, so error -214 is recorded as
					// "FAIL-214".
					GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL" + response.error, acc.mId);
				} else
					GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL" + response.error, "");

				// An expired session (-214) fires onTokenExpired when it is set, then drops the
				// in-memory account and the remembered token. Other codes only show a toast.
				if (response.error == -214) {
					if (NativeVegaID.getInstance().onTokenExpired != null)
						NativeVegaID.getInstance().onTokenExpired.onToken(response.error, mAct.getString(R.string.phienlamviechethan), TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
					NativeVegaID.getInstance().mAccount = null;
					PreferenceUtil.removeRememberToken(mAct);
				} else {
					try {
						JSONObject jj = new JSONObject(response.toString());
						Toast.makeText(mAct, "L\u1ed7i " + response.error + " - " + jj.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
				// This runs for every failure code, including -214, so an expired session reaches
				// both onTokenExpired and the game listener.
				try {
					if (NativeVegaID.getInstance().mLoginGameListener != null) {
						JSONObject jj = new JSONObject(response.toString());
						NativeVegaID.getInstance().mLoginGameListener.onLogin(response.error, jj.getString("message"), null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};
}
