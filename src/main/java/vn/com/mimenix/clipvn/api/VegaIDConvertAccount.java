/*
 * Converts the logged-in account to a username and password account through the "changeaccount"
 * endpoint, sending the current access token with an encrypted payload. On success it replaces the
 * stored account, tokens and account information, removes the saved pass-device entry, tells the
 * show-account listener about an UPGRADE_ACCOUNT change, and returns to an account screen chosen
 * by isForeign. On failure, token errors get localized messages and other errors show the server's
 * message. setTime, setUsername, setPassword and setTag must be called before doConvertAccount.
 */
package vn.com.mimenix.clipvn.api;

import android.util.Log;
import com.android.volley.Request;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

public class VegaIDConvertAccount implements ConstantAPI {

	private String mRequestTime;
	private AddRequestTag mTag;

	private NativeActivityBase mAct;
	private String mAccount;
	private String mPassword;

	public VegaIDConvertAccount(NativeActivityBase activity) {
		
		if ( NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID ) {
			
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			
			ApplicationBase.baseUrl = SDKUtils.getUrl();	
			
		}
		mAct = activity;

	}

	public void setTime(String getTime) {
		mRequestTime = getTime;
	}

	public void setUsername(String user) {
		mAccount = user;
	}

	public void setPassword(String pass) {
		mPassword = pass;
	}
	
	public void setTag( AddRequestTag tag ) {
		mTag = tag;
	}

	public void doConvertAccount() {
		// The converter always maps the reply to VegaIDAccountObject, whatever the JSON holds.
		NewApiBaseV1 doAddCard = new NewApiBaseV1("changeaccount",
				new JSONConverter() {

					@Override
					public Class<?> getTypeClass(JSONObject jobject) {

						return VegaIDAccountObject.class;
					}
				}, mAct, mTag);

		doAddCard.setNeedCache(false)
				.setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(
						ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
						ParaItem.buildItem("mode", "client"),
						ParaItem.buildItem("request_time", mRequestTime),
						ParaItem.buildItem("data", EncriptData(true)),
						ParaItem.buildItem("sign", doSign(EncriptData(false))),
						ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct))
						)
						);

		doAddCard.loadObject(listener);
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(final String error) {
			// Transport failure: the raw error text is shown with code -404 and logged as a
			// conversion error.
			Log.e("error", error);
			mAct.showToastError(-404, error);
			mAct.hideProgressDialog();
			mAct.setLogEventFirebase("30", "CONVERT-ACCOUNT-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean success, VegaObject vegaObject, final VegaJsonV1 responseArray) {

			mAct.hideProgressDialog();
			if (success) {

				mAct.setLogEventFirebase("31", "CONVERT-ACCOUNT-SUCCESS", "ACCOUNT-INFORMATION");
				// The new account replaces the in-memory one before anything is persisted.
				VegaIDAccountObject account = new Gson().fromJson(responseArray.data, VegaIDAccountObject.class);

				NativeVegaID.getInstance().mAccount = account;

				//Save shareprefrence
				PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
				PreferenceUtil.saveRememberToken(mAct, account);
				PreferenceUtil.saveAccountInformation(mAct, responseArray.data);
				// Once the account has a password, the saved pass-device entry is cleared.
				PreferenceUtil.removePassDevice(mAct);

				if (mAct != null && NativeVegaID.getInstance().mShowAccountListener != null) {
					try {
						// The message key comes from the response_message string resource rather
						// than a literal.
						NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(responseArray.toString()).getString(mAct.getString(R.string.response_message)), NativeVegaID.getInstance().mAccount,
						SDKHelper.VegaIDUpdateAccountType.UPGRADE_ACCOUNT);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				// Foreign users return to the foreign account controller; everyone else returns to
				// the standard one.
				if (NativeVegaID.getInstance().isForeign)
					{ mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null); }
				else
					{ mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null); }

			} else {
				mAct.setLogEventFirebase("30", "CONVERT-ACCOUNT-ERROR", "ACCOUNT-INFORMATION");
				// Codes -102 and -103 show localized resource messages instead of the server text,
				// and each also sets the activity's isError field.
				if (responseArray.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (responseArray.error == -103) {
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				} else
					try {
						// Any other code shows the server's own message next to its code.
						mAct.showToastError(responseArray.error, new JSONObject(responseArray.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

			}
		}
	};

	/**
	 * The password is MD5-hashed before it enters the plaintext
	 * CLIENT_KEY|username|MD5(password)|localIp|CLIENT_SECRET, which is then triple-DES encrypted
	 * with CLIENT_SECRET; for example, user "u1" gives "key|u1|<hash>|ip|secret".
	 */
	private String EncriptData(boolean doPosdata) {
		String encriptData = doPosdata ? (URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
				NativeVegaID.getInstance().CLIENT_KEY + "|" + mAccount + "|" + VegaUtil.MD5(mPassword) + "|"
						+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET)))
				: VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
						NativeVegaID.getInstance().CLIENT_KEY + "|" + mAccount + "|" + VegaUtil.MD5(mPassword) + "|"
								+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
		return encriptData;
	}

	private String doSign(String data) {
		// Same layout as the social-connect signature: key, data, time, IP and secret joined by
		// "|", then hashed with MD5.
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;

		return VegaUtil.MD5(sign);
	}
}
