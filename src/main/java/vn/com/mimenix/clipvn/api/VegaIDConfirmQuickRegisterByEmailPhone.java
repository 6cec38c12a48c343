/*
 * Completes a quick registration by posting an email or phone number and a one-time code to the
 * "verifyotpregister" endpoint, then adopts the returned account as the logged-in one. The
 * constructor writes the chosen base URL into the shared static ApplicationBase.baseUrl, so it
 * also affects any request built after it. The setters for time, tag, email/phone, code and salt
 * must run before doRegister, because the payload and signature read those fields only at that
 * moment. The reply goes to the listener field, which updates the NativeVegaID singleton and saved
 * preferences, calls the host's login listener and finishes the activity on success.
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

public class VegaIDConfirmQuickRegisterByEmailPhone implements ConstantAPI {

	private String mEmailPhone;
	private String mCode;
	private String mRequestTime;
	/**
	 * Used only in the signature, never in the encrypted payload.
	 */
	private String mSalt;
	
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	
	public VegaIDConfirmQuickRegisterByEmailPhone(NativeActivityBase act) {
		
		// ZENID services use their own host; every other service type falls back to the default
		// URL.
		if ( NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID ) {
			
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			
			ApplicationBase.baseUrl = SDKUtils.getUrl();	
			
		}
		mAct = act;
	}
	
	/**
	 * The same value is sent as request_time, mixed into the signature and logged as the tracking
	 * "date time".
	 */
	public void setTime(String getTime) {
		mRequestTime = getTime;
	}
	
	public void setTag( AddRequestTag tag ) {
		mTag = tag;
	}
	
	public void setEmailOrPhone( String emailOrPhone ) {
		
		this.mEmailPhone = emailOrPhone;
	}
	
	public void setCode( String code ) {
		
		this.mCode = code;
	}
	
	public void setSalt( String salt ) {
		
		this.mSalt = salt;
	}
	
	
	/**
	 * Builds the form fields and posts them without caching; "data" carries the URL-encoded
	 * ciphertext, while "sign" is computed from a second, unencoded encryption of the same
	 * plaintext.
	 */
	public void doRegister() {
		NewApiBaseV1 doRegister = new NewApiBaseV1("verifyotpregister", new JSONConverter() {

			@SuppressWarnings("rawtypes")
			@Override
			public Class getTypeClass(JSONObject jobject) {
				return VegaIDAccountObject.class;
			}
			
		}, mAct, mTag);

		doRegister.setPara(RequestUtil.buildPara(
				ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
				ParaItem.buildItem("data", EncriptData( true)), 
				ParaItem.buildItem("request_time", mRequestTime)
				,ParaItem.buildItem("mode", "client") 
				, ParaItem.buildItem("sign",doSign( EncriptData( false) ))
				,ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId)
				,ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode)
				,ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct))
				,ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId)
				,ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId)
				,ParaItem.buildItem("Ads_CampaignId", NativeVegaID.getInstance().mCampaignId)
				,ParaItem.buildItem("Ads_ChannelId", NativeVegaID.getInstance().mChannelId)
				,ParaItem.buildItem("Platform", NativeVegaID.getInstance().mPlatform)
				,ParaItem.buildItem("IosVersion", NativeVegaID.getInstance().mIosVersion)
				)
			)
		.setNeedCache(false)
		.setRequestMethod(Request.Method.POST);

		
		doRegister.loadObject(listener);
	}
	
	/**
	 * Both callbacks hide the progress dialog; on success the account is stored before the host
	 * listener is called, so the listener sees it in NativeVegaID.mAccount.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 data) {
			
			mAct.hideProgressDialog();
			if (success) {
				
				mAct.setLogEventFirebase("26", "REGISTER-BY-EMAIL-SUCCESS", "ACCOUNT-INFORMATION");
				NativeVegaID.getInstance().isLogined = true;
				// The account is parsed from the raw data string, and that same string is saved
				// unchanged below.
				VegaIDAccountObject account = new Gson().fromJson(data.data, VegaIDAccountObject.class);
				
				/*********************
				 * Tracking
				 * *******************/
				try {
					// Tracking errors are caught here so they do not stop the token saving and
					// listener calls that follow.
					AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
						Bundle parameters = new Bundle();
					parameters.putString("User ID", account.mId);
					parameters.putString("User Name", account.mName);
					parameters.putString("date time", mRequestTime);
					
					logger.logEvent("Login",parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
				/****************************
				 * end tracking
				 * ************************/

				NativeVegaID.getInstance().mAccount = account;

				//SaveSharePrefence
				PreferenceUtil.saveRememberToken(mAct, account);
				PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
				PreferenceUtil.saveLoginType(mAct, 0);
				PreferenceUtil.saveAccountInformation(mAct, data.data);
				
				// ZENID games (ShowLogin) set the game listener too, as VEGAGAME ones do
				if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME
						|| NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
				{
					try {
							if (NativeVegaID.getInstance().mLoginGameListener != null){
								NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(data.toString()).getInt("code")
											,new JSONObject(data.toString()).getString("message")
											, NativeVegaID.getInstance().mAccount
											, VegaUtil.isEmail(mEmailPhone) ? SDKHelper.VegaIDLoginType.REGISTER_EMAIL : SDKHelper.VegaIDLoginType.REGISTER_PHONE);
								
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				else
				{
					
					try {
							if (NativeVegaID.getInstance().mLoginListener != null){
								NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(data.toString()).getString("message")
									, NativeVegaID.getInstance().mAccount
									, VegaUtil.isEmail(mEmailPhone) ? SDKHelper.VegaIDLoginType.REGISTER_EMAIL : SDKHelper.VegaIDLoginType.REGISTER_PHONE);
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				// The activity closes only on success, so after a failure the user stays on the
				// code screen.
				mAct.finish();
			}
			else {
				// A server-side failure shows the server's own error code and message.
				mAct.setLogEventFirebase("25", "REGISTER-BY-EMAIL-ERROR", "ACCOUNT-INFORMATION");
				NativeVegaID.getInstance().isLogined = false;
				try {
					mAct.showToastError( data.error, new JSONObject(data.toString()).getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
		public void onRequestError(String error) {
			
			NativeVegaID.getInstance().isLogined = false;
			mAct.hideProgressDialog();
			// -404 marks a transport failure with no server reply.
			mAct.showToastError( -404, error);
			mAct.setLogEventFirebase("25", "REGISTER-BY-EMAIL-ERROR", "ACCOUNT-INFORMATION");
		}
	};
	
	private String EncriptData(boolean doPosdata) {
		String encriptData = doPosdata ? (URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
				NativeVegaID.getInstance().CLIENT_KEY
				+ "|" 
				+mEmailPhone + "|"
				+ mCode + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET))) : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
						NativeVegaID.getInstance().CLIENT_KEY
						+ "|"  + mEmailPhone + "|"
						+ mCode + "|"
						+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
		return encriptData;
	}
	/**
	 * The MD5 covers CLIENT_KEY|data|salt|localIp|requestTime|CLIENT_SECRET; unlike the other
	 * request classes it includes the salt and puts the time after the IP.
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY
				+ "|" + data + "|"
				+ mSalt + "|"
				+ VegaUtil.getLocalIpAddress() + "|" 
				+ mRequestTime  + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;

		return VegaUtil.MD5(sign);
	}
}
