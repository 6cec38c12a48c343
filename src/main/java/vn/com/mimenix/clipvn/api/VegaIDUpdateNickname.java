/*
 * Changes the account nickname. After setNickname, setTime, setFlag and setTag, doUpdate posts to
 * "changenickname" the nickname, triple-DES encrypted under the client secret and signed with MD5,
 * along with the remembered access token. A successful reply is parsed into an account object and
 * its nickname is copied into the shared NativeVegaID account. A Facebook "Login" event is then
 * logged, one registered listener is told and the activity is finished. An expired session (-103)
 * is passed to VegaIDRefreshToken with the same nickname and flag instead of showing an error.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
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

public class VegaIDUpdateNickname implements ConstantAPI {
	private NativeActivityBase mAct;
	private String mRequestTime,mFlag,mNickname;
	private AddRequestTag mTag;
	/**
	 * Overwrites the shared static ApplicationBase.baseUrl by service type, which affects every
	 * request built afterwards.
	 */
	public VegaIDUpdateNickname(NativeActivityBase activity) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}

		mAct = activity;

	}

	public void setTime(String time) {
		mRequestTime = time;
	}

	public void setFlag(String flag) {
		mFlag = flag;
	}

	public void setTag(AddRequestTag mTag) {
		this.mTag = mTag;
	}

	public void setNickname(String nickname) {
		this.mNickname = nickname;
	}

	/**
	 * mNickname and mRequestTime must already be set, since they enter the payload and the
	 * signature. The payload is built twice: URL-encoded for "data" and raw for the signature.
	 */
	public void doUpdate() {
		NewApiBaseV1 doUpdate = new NewApiBaseV1("changenickname", new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject root) {
				return super.getTypeClass(root);
			}
		}, mAct, mTag);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		doUpdate.setPara(RequestUtil.buildPara(request_time, data, sign, client_key, access_token)).setNeedCache(false)
				.setRequestMethod(Request.Method.POST);
		doUpdate.loadObject(onListener);
	}

	private LoadObjectListenerV1 onListener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String error) {
			mAct.showToastError(-404, error);
			mAct.hideProgressDialog();
		}

		@Override
		public void onFinish(boolean success, VegaObject data, VegaJsonV1 response) {
			mAct.hideProgressDialog();
			if (success) {
				// Only mNickName moves into the shared account. The other parsed fields are used
				// just for the event parameters below.
				VegaIDAccountObject mAccount = new Gson().fromJson(response.data, VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount.mNickName = mAccount.mNickName;

				// This has its own catch-all, so a failure while logging the Facebook event does
				// not stop listener notification or finishing the activity.
				try {
					AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
					final Bundle params = new Bundle();
					params.putString("User ID", mAccount.mId);
					params.putString("User Name", mAccount.mName);
					params.putString("date time", mRequestTime);

					logger.logEvent("Login", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// From the account screen (flag "update nickname") the change is a profile
					// update for the account listener; from a login it ends that login.
					if ("update nickname".equals(mFlag) && NativeVegaID.getInstance().mShowAccountListener != null) {
						NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO);
					} else if (NativeVegaID.getInstance().mLoginGameListener !=null) {
						NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
					} else if(NativeVegaID.getInstance().mLoginListener != null) {
						NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the listener step even when the reply lacked "code" or "message",
				// because those JSONExceptions are caught above.
				mAct.finish();
			} else {
				if(response.error == -102){
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if(response.error == -103){
					// Passes on the current nickname and flag and starts the refresh. No error
					// toast is shown on this path.
					VegaIDRefreshToken doReUpdate = new VegaIDRefreshToken(mAct);
					doReUpdate.setNickname(mNickname);
					doReUpdate.setFlag(mFlag);
					doReUpdate.doRefreshToken();
				}else{
					try {
						mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Joins client key, nickname, local IP and client secret with "|" and triple-DES encrypts the
	 * result keyed by the client secret. When isUrlEncode is true the ciphertext is also
	 * URL-encoded.
	 */
	private String EncriptData(boolean isUrlEncode) {
		String data = "";
		String s = NativeVegaID.getInstance().CLIENT_KEY + "|" + mNickname + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if (isUrlEncode) {
			data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, s));
		} else {
			data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, s);
		}
		return data;

	}

	/**
	 * MD5 of client key, the raw ciphertext, mRequestTime, local IP and client secret joined by
	 * "|", in the same order as the reset-password signature.
	 */
	private String doSign(String s) {
		String sign = "";
		String raw = NativeVegaID.getInstance().CLIENT_KEY + "|" + s + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		sign = VegaUtil.MD5(raw);
		return sign;
	}
}
