/*
 * Fetches the signed-in account's profile from the "getprofile" endpoint and hands the result to
 * whichever listener the shared NativeVegaID singleton holds. A constructor points the global base
 * URL at the ZenID or default host. Callers then set the request time and type before getProfile
 * sends a POST carrying an encrypted payload and an MD5 signature. On success the parsed account
 * is stored in the singleton and in preferences, then reported to the account listener or a login
 * listener. On failure, error codes -102 and -103 get their own handling, and -103 fetches the
 * server time and re-requests through VegaIDReGetProfile.
 */
package vn.com.mimenix.clipvn.api;

import android.app.Activity;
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
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class VegaIDProfile implements ConstantAPI {

	private Activity mAct;
	private SDKHelper.VegaIDLoginType loginType;
	private AddRequestTag mTag;
	/**
	 * Feeds both the request_time field and the signature, so both carry the same value; it stays
	 * null until setTime or the three-argument constructor sets it.
	 */
	private String mRequestTime;
	/**
	 * Chooses the success callback: 2 goes to the account listener, and any other value goes to a
	 * login listener.
	 */
	private int type;
	private String mFlag;
	private String mTypePayment;
	private SDKHelper.VegaIDPaymentWay typePayment;

	/**
	 * Writes the static ApplicationBase.baseUrl, so every request built after this constructor
	 * goes to the host chosen here.
	 */
	public VegaIDProfile(NativeActivityBase act, AddRequestTag tag) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = act;
		// The stored login type is an ordinal index into the enum's values, so a stored number
		// outside that range throws ArrayIndexOutOfBoundsException.
		loginType = SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)];
		mTag = tag;
	}

	public void setTime(String time) {
		mRequestTime = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeLogin(SDKHelper.VegaIDLoginType type) {

	}

	public void setFlag(String flag) {
		this.mFlag = flag;
	}

	public void setTypePayment(String type) {
		mTypePayment = type;
	}

	public VegaIDProfile(Activity act, AddRequestTag tag, String flag) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = act;
		mTag = tag;
		mFlag = flag;
		// The request time is stamped at construction, so a signature computed later still matches
		// the request_time sent.
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void getProfile() {
		JSONConverter jsonConverter = new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject json) {
				return VegaIDAccountObject.class;
			}

		};
		// The converter always maps the response to VegaIDAccountObject, whatever the JSON holds.
		NewApiBaseV1 baseApi = new NewApiBaseV1("getprofile", jsonConverter, mAct, mTag);
		ParaItem ti = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem to = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		// EncriptData runs twice: the data field carries the URL-encoded ciphertext, while the
		// signature is computed over the raw ciphertext.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem mode = ParaItem.buildItem("mode", "client");
		baseApi.setPara(RequestUtil.buildPara(ti, mode, to, data, sign, client_key))
				.setRequestMethod(Request.Method.POST).setNeedCache(false);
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

	/**
	 * Returns the MD5 of "clientKey|data|requestTime|localIp|clientSecret"; if mRequestTime is
	 * null, string concatenation inserts the text "null".
	 */
	private String getSign(String data) {
		String sign = "";
		String formular = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress()
				+ "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		sign = VegaUtil.MD5(formular);
		return sign;
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String msg) {
			// Network-level failures only show a toast with a fixed -404 prefix and a log line; no
			// listener is called.
			Toast.makeText(mAct, "L\u1ed7i -404 - " + msg, Toast.LENGTH_LONG).show();
			Log.e("error", msg);
		}

		public void onFinish(boolean status, VegaObject o, VegaJsonV1 json) {
			if (status) {
				Gson gson = new Gson();
				VegaIDAccountObject acc = gson.fromJson(json.data, VegaIDAccountObject.class);
				// An empty token in the profile response is replaced by the remembered one, so the
				// stored session token carries over into the account object.
				if (acc.mAccess_Token.isEmpty()) {
					acc.mAccess_Token = PreferenceUtil.getRememberAccessToken(mAct);
				}
				NativeVegaID.getInstance().mAccount = acc;
				// Analytics is wrapped so that a logger failure cannot stop the account from being
				// saved and reported.
				try {
					AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
					Bundle params = new Bundle();
					params.putString("User ID", acc.mId);
					params.putString("User Name", acc.mName);
					params.putString("date time", mRequestTime);
					logger.logEvent("Auto Login", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				PreferenceUtil.saveAccountInformation(mAct, json.data);
				if (type == 2) {
					try {
						if (NativeVegaID.getInstance().mGetAccountLisnter != null) {
							// The response is re-parsed from its string form to read "message"; a
							// JSONException is only printed, and no listener is called.
							JSONObject jj = new JSONObject(json.toString());
							NativeVegaID.getInstance().mGetAccountLisnter.onReceived(0, jj.getString("message"), acc);
						}
					} catch (JSONException e3) {

						e3.printStackTrace();
					}
				} else {
					try {
						// Game-service callers also receive the numeric "code"; other services get
						// only the message. Both get the login type read in the constructor.
						if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
							JSONObject jj = new JSONObject(json.toString());
							NativeVegaID.getInstance().mLoginGameListener.onLogin(jj.getInt("code"), jj.getString("message"), acc, loginType);
						} else {
							JSONObject jj = new JSONObject(json.toString());
							NativeVegaID.getInstance().mLoginListener.onLogin(jj.getString("message"), acc, loginType);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// On failure, the account listener first receives the server code with a null
				// account, before the error-specific handling below.
				try {
					if (NativeVegaID.getInstance().mGetAccountLisnter != null) {
						JSONObject jj = new JSONObject(json.toString());
						NativeVegaID.getInstance().mGetAccountLisnter.onReceived(jj.getInt("code"), jj.getString("message"), null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (json.error == -102) {
					Toast.makeText(mAct, "L\u1ed7i -102 - " + mAct.getString(R.string.accesstoken_error),
							Toast.LENGTH_LONG).show();
				} else if (json.error == -103) {
					SDKUtils.setOnTime(mAct, new OnTimeListener() {
						@Override
						public void onResult(String time) {
							VegaIDReGetProfile re = new VegaIDReGetProfile(mAct);
							re.setTime(time);
							re.setType(2);
							re.doRefreshToken();
						}
					});
				} else {
					// Any other error code shows the server's message as a short toast.
					try {
						JSONObject jj = new JSONObject(json.toString());
						Toast.makeText(mAct, jj.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	};

}
