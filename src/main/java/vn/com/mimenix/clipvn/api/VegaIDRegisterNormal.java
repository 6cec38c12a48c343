/*
 * Builds and sends a POST "register" request for a username and password account, then acts on the
 * reply. Callers fill the fields through the setters and then call doRegister. doRegister packs
 * the credentials into a Triple-DES payload and signs it with an MD5 over key, ciphertext, salt,
 * IP, time and secret. On success the listener stores the parsed account in the NativeVegaID
 * singleton and in preferences, and tells the login listener that fits the service type. It then
 * opens a confirm screen or finishes the activity, and may start follow-up birthday and card
 * requests. The constructor overwrites ApplicationBase.baseUrl according to the service type.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;
import com.android.volley.Request;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmEmailRegister;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmPhoneNumberRegister;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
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

public class VegaIDRegisterNormal implements ConstantAPI {

	/**
	 * Sent as request_time, hashed into the sign and reused as the "date time" Facebook event
	 * value, so one value serves all three.
	 */
	private String mRequestTime;
	/**
	 * Used only inside the sign string, never sent on its own.
	 */
	private String mSalt;
	private NativeActivityBase mAct;
	private String mUser;
	private String mPass;
	/**
	 * Must not be null: onFinish calls equals on it, and concatenation would put the text "null"
	 * into the payload. An empty string means the account needs no confirm step.
	 */
	private String mEmailOrPhone;
	private AddRequestTag mTag;
	/**
	 * When non-empty after a successful registration, an add-card request follows, using cmtDate
	 * and cmtAddress with it.
	 */
	private String cmtCode;
	private String cmtDate;
	private String mAdsCampaignId,mChannelId,mPlatform,mIosVersion;
	private String cmtAddress;
	/**
	 * When non-empty after a successful registration, a user info update sends this value.
	 */
	private String birthday;

	public VegaIDRegisterNormal(NativeActivityBase activity) {
		// The URL is chosen here, so the service type must be set on NativeVegaID before this
		// object is built.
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

	public void setCmtCode(String cmtCode) {
		this.cmtCode = cmtCode;
	}

	public void setCmtDate(String cmtDate) {
		this.cmtDate = cmtDate;
	}

	public void setCmtAddress(String cmtAddress) {
		this.cmtAddress = cmtAddress;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setUsername(String username) {
		mUser = username;
	}

	public void setPassword(String pass) {
		mPass = pass;
	}

	public void setEmailOrPhone(String mailOrPhone) {
		mEmailOrPhone = mailOrPhone;
	}

	public void setSalt(String salt) {
		mSalt = salt;
	}

	public void setAdsCampaign(String campaign) {
		mAdsCampaignId = campaign;
	}

	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setVersion(String version) {
		mIosVersion = version;
	}

	/**
	 * Requires the time, salt, user, password and contact to be set first; the call returns at
	 * once and the outcome arrives in listener.
	 */
	public void doRegister() {
		NewApiBaseV1 doRegister = new NewApiBaseV1("register",
				new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject jsonObject) {
						return VegaIDAccountObject.class;
					}

				}, mAct, mTag);

		ParaItem client_key = ParaItem.buildItem("client_key",
				NativeVegaID.getInstance().CLIENT_KEY);

		// The data parameter carries the URL-encoded ciphertext.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));

		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);

		// The sign hashes the raw ciphertext rather than the URL-encoded text sent in data, so the
		// two can differ whenever the ciphertext holds characters that URL encoding changes.
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

		// This value and the ones below come from the NativeVegaID singleton.
		ParaItem partner_id = ParaItem.buildItem("PartnerId",
				NativeVegaID.getInstance().mPartnerId);
		ParaItem refcode = ParaItem.buildItem("Refcode",
				NativeVegaID.getInstance().mRefcode);
		ParaItem device_id = ParaItem.buildItem("DeviceId",
				VegaUtil.getDeviceId(mAct));
		ParaItem app_id = ParaItem.buildItem("AppId",
				NativeVegaID.getInstance().mAppId);
		ParaItem merchant_id = ParaItem.buildItem("MerchanrId",
				NativeVegaID.getInstance().mMerchantId);
		ParaItem ads_campaignid = ParaItem.buildItem("Ads_CampaignId",
				NativeVegaID.getInstance().mCampaignId);
		ParaItem ads_channelid = ParaItem.buildItem("Ads_ChannelId",
				NativeVegaID.getInstance().mChannelId);
		ParaItem platform = ParaItem.buildItem("Platform",
				NativeVegaID.getInstance().mPlatform);
		ParaItem iosversion = ParaItem.buildItem("IosVersion",
				NativeVegaID.getInstance().mIosVersion);
		// Caching is off, so each call reaches the server.
		doRegister
				.setPara(
						RequestUtil
								.buildPara(client_key, data, request_time, sign,
										partner_id, refcode, device_id, app_id,
										merchant_id, ads_campaignid,
										ads_channelid, platform, iosversion))
				.setNeedCache(false).setRequestMethod(Request.Method.POST);
		doRegister.loadObject(listener);
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String errorString) {
			// A transport failure clears the login flag and shows the error text with code -404.
			NativeVegaID.getInstance().isLogined = false;
			mAct.hideProgressDialog();
			mAct.showToastError(-404, errorString);
			Log.e("loi", errorString);
			GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", errorString);
			mAct.setLogEventFirebase("45","REGISTER-NORMAL-ERROR","ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject response,
							 VegaJsonV1 vegaJson) {
			mAct.hideProgressDialog();
			if (isSuccess) {
				mAct.setLogEventFirebase("46","REGISTER-NORMAL-SUCCESS","ACCOUNT-INFORMATION");
				NativeVegaID.getInstance().isLogined = true;
				SDKUtils.hideSoftKeyboard(mAct);
				GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", "");
				// The account is stored in the singleton before the callbacks run, since the ZenID
				// branch reads mAccount.mNickName from there.
				String userObj = vegaJson.data;
				Gson gson = new Gson();
				final VegaIDAccountObject account = gson.fromJson(userObj,
						VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = account;
				PreferenceUtil.saveRememberToken(mAct, account);
				PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
				// Login type 0 is saved for this registration path.
				PreferenceUtil.saveLoginType(mAct, 0);
				PreferenceUtil.saveAccountInformation(mAct, vegaJson.data);
				// Facebook logging sits in its own try, so a failure there is printed and skipped.
				try {
					AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
					Bundle params = new Bundle();
					params.putString("User ID", account.mId);
					params.putString("User Name", account.mName);
					params.putString("date time", mRequestTime);
					logger.logEvent("Login", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
						if (NativeVegaID.getInstance().mLoginGameListener != null) {
							// The code and message are read by parsing vegaJson.toString() once
							// for each field.
							NativeVegaID.getInstance().mLoginGameListener
									.onLogin(
											new JSONObject(vegaJson.toString())
													.getInt("code"),
											new JSONObject(vegaJson.toString())
													.getString("message"),
											account,
											SDKHelper.VegaIDLoginType.REGISTER_USERNAME);
						}
					}else if (NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
						// mNickName must be non-null here. When it is empty, the nickname screen
						// opens and no login listener is told.
						if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()){
							// ZenID accounts without a nickname must set one first
							Bundle data2justToPass = new Bundle();
							data2justToPass.putString("type login", "Action login by Intent");
							mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(),data2justToPass);
						}else {
							if (NativeVegaID.getInstance().mLoginGameListener != null) {
								NativeVegaID.getInstance().mLoginGameListener
										.onLogin(
												new JSONObject(vegaJson.toString())
														.getInt("code"),
												new JSONObject(vegaJson.toString())
														.getString("message"),
												account,
												SDKHelper.VegaIDLoginType.REGISTER_USERNAME);
							}
						}
					}else {
						// Service types other than VEGAGAME and ZENID use mLoginListener, which
						// gets the message but no code.
						if (NativeVegaID.getInstance().mLoginListener != null) {
							NativeVegaID.getInstance().mLoginListener.onLogin(
									new JSONObject(vegaJson.toString())
											.getString("message"), account,
									SDKHelper.VegaIDLoginType.REGISTER_USERNAME);
						}
					}
				} catch (JSONException e1) {
					// A JSON parse failure is only printed; navigation below still runs.
					e1.printStackTrace();
				}
				// With no contact, the activity finishes, except for a ZenID account without a
				// nickname, which stays open for the nickname screen.
				if (mEmailOrPhone.equals("")) {
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
						if (!NativeVegaID.getInstance().mAccount.mNickName.isEmpty()){
							mAct.finish();
						}
					}else {
						mAct.finish();
					}
				} else {
					Bundle data2justToPass = new Bundle();
					data2justToPass
							.putString("send email or phone number",
									mEmailOrPhone);
					// The phone and email checks are independent: a value matching neither opens
					// no screen.
					if (VegaUtil.isPhone(mEmailOrPhone)) {
						mAct.showDetailScreen(
								new VegaIDConfirmPhoneNumberRegister(),
								data2justToPass);
					}
					if (VegaUtil.isEmail(mEmailOrPhone)) {
						mAct.showDetailScreen(new VegaIDConfirmEmailRegister(),
								data2justToPass);
					}
				}
				// Runs the user info update inside the setOnTime callback, passing the account
				// name and the birthday.
				if (birthday != null && !birthday.isEmpty()){
					SDKUtils.setOnTime(mAct, new OnTimeListener() {
						@Override
						public void onResult(String time) {
							VegaIDChangeUserInfo doChangeUserInfo = new VegaIDChangeUserInfo(mAct);
							doChangeUserInfo.setParam(account.mName,"",birthday,"2");
							doChangeUserInfo.setListener(listenerUpdateUserInfo);
							doChangeUserInfo.doChangeUserInfo();
						}
					});
				}
				// The add-card request uses the time from the setOnTime callback, not
				// mRequestTime.
				if (cmtCode != null && !cmtCode.isEmpty()){
					SDKUtils.setOnTime(mAct, new OnTimeListener() {
						@Override
						public void onResult(String time) {
							VegaIDAddCard doAddCard= new VegaIDAddCard(mAct);
							doAddCard.setTime(time);
							doAddCard.setCardCode(cmtCode);
							doAddCard.setCardDate(cmtDate);
							doAddCard.setCardLocation(cmtAddress);
							doAddCard.setFlag("REGISTER GAME");
							doAddCard.doAddCard();
						}
					});
				}
			} else {
				// A server-side rejection logs the error, clears the login flag and shows
				// vegaJson.error with the message from the response JSON.
				mAct.setLogEventFirebase("45","REGISTER-NORMAL-ERROR","ACCOUNT-INFORMATION");
				NativeVegaID.getInstance().isLogined = false;
				try {
					mAct.showToastError(vegaJson.error, new JSONObject(
							vegaJson.toString()).getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR",
						vegaJson.message);
			}
		}
	};
	/**
	 * Applies the result of the follow-up user info request: on success it replaces the singleton
	 * account with the returned one.
	 */
	private LoadObjectListenerV1 listenerUpdateUserInfo=new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String errorString) {
			mAct.setLogEventFirebase("13","CHANGE-USER-INFORMATION-ERROR","ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject response, VegaJsonV1 vegaJson) {
			mAct.hideProgressDialog();
			// Logs the full response on every finish, success or failure.
			Log.e("change user info",vegaJson.toString());
			if (isSuccess){
				mAct.setLogEventFirebase("14","CHANGE-USER-INFORMATION-SUCCESS","ACCOUNT-INFORMATION");
				String userObj = vegaJson.data;
				Gson gson = new Gson();
				VegaIDAccountObject account = gson.fromJson(userObj,
						VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = account;
			}else {
				mAct.setLogEventFirebase("13","CHANGE-USER-INFORMATION-ERROR","ACCOUNT-INFORMATION");
			}
		}
	};
	

	// Triple-DES encrypted payload, URL-encoded when sent as a request parameter
	private String EncriptData(boolean isEncode) {
		// Pipe-joined fields: key|user|MD5(password)|contact|IP|secret. For example, user "an"
		// with an empty contact gives key|an|<md5>||<ip>|secret.
		String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mUser + "|"
				+ VegaUtil.MD5(mPass) + "|" + mEmailOrPhone + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		// Both branches encrypt with CLIENT_SECRET as the key; true adds URL encoding for use as a
		// request parameter.
		return isEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(
				NativeVegaID.getInstance().CLIENT_SECRET, data))
				: VegaUtil.tripleDesEncrypt(
				NativeVegaID.getInstance().CLIENT_SECRET, data);
	}

	private String doSign(String data) {
		// For example key|<ciphertext>|<salt>|<ip>|<time>|secret. The IP is fetched again, so both
		// parts of a request include it.
		String signString = NativeVegaID.getInstance().CLIENT_KEY + "|" + data
				+ "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ mRequestTime + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(signString);
	}
}
