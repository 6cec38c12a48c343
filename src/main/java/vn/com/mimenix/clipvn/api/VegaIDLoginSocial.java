/*
 * Signs in a user through a social provider token and applies the result to the app's shared login
 * state. After the setters fill in the request time, token, login type and tag, doLoginSocial
 * posts an encrypted payload and an MD5 signature, and the listener field handles the reply. On
 * success it stores the account on the NativeVegaID singleton, persists its tokens, notifies
 * whichever login listener fits the service type and then opens a screen or finishes the activity.
 * On failure it clears the login flag, shows an error toast and logs an analytics event.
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
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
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

public class VegaIDLoginSocial implements ConstantAPI,Constant {

    /**
     * Host activity used to send requests, show progress and toasts, log events and switch
     * screens.
     */
    private NativeActivityBase mAct;
    /**
     * Request time; sent as request_time and also part of the signed string, so both must see the
     * same value.
     */
    private String mRequestTime;
    /**
     * Provider code; "8" selects the Google branches in the listener and anything else the
     * Facebook ones.
     */
    private String mLogin_type;
    private String mSocial_token;
    private AddRequestTag mTag;
    private String mAdsCampaignId;
    private String mChannelId;
    private String mPlatform;
    private String mIosVersion;

    /**
     * Writes the static ApplicationBase.baseUrl, so building an instance redirects every later
     * request app-wide to the ZenID URL or to the default URL, depending on the singleton's
     * current service type.
     */
    public VegaIDLoginSocial(final NativeActivityBase activity) {
        if (NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
    }

    public void setTime(String mRequestTime){
        this.mRequestTime = mRequestTime;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setToken(String token) {
        this.mSocial_token = token;
    }

    public void setTypeLogin(String login_type) {
        this.mLogin_type = login_type;
    }

    public void setAdsCampaign(String mCampaignID){
        this.mAdsCampaignId = mCampaignID;
    }

    public void setChannelId(String mChannelId){
        this.mChannelId = mChannelId;
    }

    public void setPlatform(String mPlatform){
        this.mPlatform = mPlatform;
    }

    public void setVersion(String mVersion){
        this.mIosVersion = mVersion;
    }

    /**
     * Precondition: setTime, setToken and setTypeLogin must run first, because their fields feed
     * the encrypted data, the signature and the listener. An unset login type makes the listener
     * throw on its equals call.
     */
    public void doLoginSocial() {
        // The converter only defers to the base type lookup; the reply is read from json.data in
        // the listener.
        NewApiBaseV1 doLoginSocial = new NewApiBaseV1("authorizeOpenid", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject object) {
                return super.getTypeClass(object);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        // The data field is the URL-encoded ciphertext, while the signature below hashes the raw
        // ciphertext. EncriptData runs twice and reads the local IP address each time.
        ParaItem Data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem login_type = ParaItem.buildItem("login_type", mLogin_type);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // These partner, campaign, channel, platform and version values come from the NativeVegaID
        // singleton at send time, not from this object's setter fields.
        ParaItem mPartId = ParaItem.buildItem("PartnerId",NativeVegaID.getInstance().mPartnerId);
        ParaItem mRefcode = ParaItem.buildItem("Refcode",NativeVegaID.getInstance().mRefcode);
        ParaItem mDeviceId = ParaItem.buildItem("DeviceId",VegaUtil.getDeviceId(mAct));
        ParaItem mAppID = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
        ParaItem mMerchantID= ParaItem.buildItem("MerchanrId",NativeVegaID.getInstance().mMerchantId);
        ParaItem mAdsCampaignId = ParaItem.buildItem("Ads_CampaignId",NativeVegaID.getInstance().mCampaignId);
        ParaItem mChannelId = ParaItem.buildItem("Ads_ChannelId",NativeVegaID.getInstance().mChannelId);
        ParaItem mPlattform = ParaItem.buildItem("Platform",NativeVegaID.getInstance().mPlatform);
        ParaItem mVersion = ParaItem.buildItem("IosVersion",NativeVegaID.getInstance().mIosVersion);
        ParaItem mMode = ParaItem.buildItem("mode","client");
        // Caching is off so every login goes to the server, and the parameters are sent in a POST
        // body.
        doLoginSocial.setNeedCache(false).setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(client_key, Data, login_type, request_time, sign,mPartId,mRefcode,mDeviceId,mAppID,mMerchantID,mAdsCampaignId,mChannelId,mPlattform,mMode,mVersion));

        doLoginSocial.loadObject(listener);
    }
    /**
     * Built with the instance, so it can read mLogin_type and mRequestTime when the reply arrives.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 json) {
            // Hidden first, so the dialog closes on both the success and failure paths.
            mAct.hideProgressDialog();
            if (success) {
				mAct.setLogEventFirebase("41","LOGIN-SOCIAL-SUCCESS","ACCOUNT-INFORMATION");
                NativeVegaID.getInstance().isLogined = true;

                // Parses json.data into the account, then installs it on the singleton before
                // persisting it, so later code that reads NativeVegaID sees the new user.
                VegaIDAccountObject mVegaAccount = new Gson().fromJson(json.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = mVegaAccount;

                // Saves the remember token, the refresh token and the raw account JSON, so the
                // session can be restored later.
                PreferenceUtil.saveRememberToken(mAct, mVegaAccount);
				PreferenceUtil.saveRefreshToken(mAct,mVegaAccount.mRefresh_Token);
                PreferenceUtil.saveAccountInformation(mAct,json.data);

                // Facebook event logging is isolated in try/catch, so an exception there cannot
                // stop the tokens or callbacks that follow.
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
                    Bundle parameters = new Bundle();
                    parameters.putString("User ID", mVegaAccount.mId);
                    parameters.putString("User Name", mVegaAccount.mName);
                    parameters.putString("date time", mRequestTime);
                    logger.logEvent("Login", parameters);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // login type "8" is Google, anything else is Facebook
                if (mLogin_type.equals("8")){
                    // The stored login type is 3 for the Google path here and 2 for the other path
                    // below.
                    PreferenceUtil.saveLoginType(mAct, 3);
                    GaUtil.getInstant(mAct).sendEvent("LOGIN_GG","SUCCESS","");
                    try {
                        // VEGAGAME and ZENID both call mLoginGameListener with the reply's numeric
                        // code and message. Other service types call mLoginListener with the
                        // message only. The reply is parsed again from json.toString() for each
                        // field.
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
                            if (NativeVegaID.getInstance().mLoginGameListener != null)
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), mVegaAccount, SDKHelper.VegaIDLoginType.LOGIN_GOOGLE);
                        }else if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.ZENID){
                            if (NativeVegaID.getInstance().mLoginListener != null)
                                NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(json.toString()).getString("message"), mVegaAccount, SDKHelper.VegaIDLoginType.LOGIN_GOOGLE);
                        }else {
                            if (NativeVegaID.getInstance().mLoginGameListener != null)
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), mVegaAccount, SDKHelper.VegaIDLoginType.LOGIN_GOOGLE);

                        }

                    }catch (JSONException e) {
                        // A JSONException only skips the callback; the screen handling after this
                        // block still runs.
                        e.printStackTrace();
                    }
                }else {
                    // Any login type other than "8" lands here, is stored as 2 and is reported as
                    // LOGIN_FACEBOOK.
                    PreferenceUtil.saveLoginType(mAct, 2);
                    GaUtil.getInstant(mAct).sendEvent("LOGIN_FB","SUCCESS","");
                    try {
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
                            if (NativeVegaID.getInstance().mLoginGameListener != null)
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), mVegaAccount, SDKHelper.VegaIDLoginType.LOGIN_FACEBOOK);
                        }else if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.ZENID){
                            if (NativeVegaID.getInstance().mLoginListener != null)
                                NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(json.toString()).getString("message"), mVegaAccount, SDKHelper.VegaIDLoginType.LOGIN_FACEBOOK);
                        }else {
                            if (NativeVegaID.getInstance().mLoginGameListener != null)
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), mVegaAccount, SDKHelper.VegaIDLoginType.LOGIN_FACEBOOK);

                        }

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // When login started from the floating button, the account controller is shown,
                // choosing the foreign variant when isForeign is set. The ZENID and non-ZENID
                // branches do the same thing.
                if (NativeVegaID.getInstance().isFloatingEventClick) {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        if (NativeVegaID.getInstance().isForeign)
                            mAct.showHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                        else mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);

                    } else {
                        if (NativeVegaID.getInstance().isForeign)
                            mAct.showHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                        else mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);
                    }
                } else {
                    // Otherwise a ZENID account with an empty nickname is sent to the nickname
                    // screen with a marker bundle. Any other case closes the activity.
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                            Bundle b = new Bundle();
                            b.putString("type login", "Action login by Intent");
                            mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), b);
                        } else {
                            mAct.finish();
                        }
                    } else mAct.finish();
                }
            } else {
                // Failure path: the flag is cleared and the toast gets the reply's error code plus
                // its message field. If the message cannot be read, no toast is shown.
                NativeVegaID.getInstance().isLogined = false;
                try {
                    mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The error's json.data is sent as the analytics label, with separate event names
                // for the Google and Facebook paths.
                if (mLogin_type.equals("8")){
                    GaUtil.getInstant(mAct).sendEvent("LOGIN_GG","ERROR",json.data);
					mAct.setLogEventFirebase("39","LOGIN-GG-ERROR","ACCOUNT-INFORMATION");
                }else {
				    GaUtil.getInstant(mAct).sendEvent("LOGIN_FB","ERROR",json.data);
					mAct.setLogEventFirebase("40","LOGIN-FACEBOOK-ERROR","ACCOUNT-INFORMATION");
				}
            }

        }
        // Transport-level failure: there is no reply body, so the toast gets the fixed code -404
        // and the raw error text.
        @Override
        public void onRequestError(String error) {
            NativeVegaID.getInstance().isLogined = false;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
            if (mLogin_type.equals("8")){
                GaUtil.getInstant(mAct).sendEvent("LOGIN_GG","ERROR",error);
				mAct.setLogEventFirebase("39","LOGIN-GG-ERROR","ACCOUNT-INFORMATION");
            }else {
			GaUtil.getInstant(mAct).sendEvent("LOGIN_FB","ERROR",error);
			mAct.setLogEventFirebase("40","LOGIN-FACEBOOK-ERROR","ACCOUNT-INFORMATION");
			}
        }
    };
    /**
     * Joins client key, social token, local IP and client secret with "|" and 3DES-encrypts the
     * result with the client secret. Passing true URL-encodes the ciphertext for the form field;
     * passing false returns it raw for signing.
     */
    private String EncriptData(boolean check) {
        String data = ""
                + NativeVegaID.CLIENT_KEY
                + "|" + mSocial_token
                + "|" + VegaUtil.getLocalIpAddress()
                + "|" + NativeVegaID.CLIENT_SECRET;
        if (check) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }
    }
    /**
     * Returns the MD5 of KEY|data|loginType|requestTime|ip|SECRET. With login type "8" and time T,
     * the hashed string is KEY|cipher|8|T|ip|SECRET. Changing a field, the order or the separator
     * changes the digest.
     */
    private String doSign(String mData){
        String mSign = ""
                + NativeVegaID.CLIENT_KEY
                + "|" + mData
                + "|" + mLogin_type
                + "|" + mRequestTime
                + "|" + VegaUtil.getLocalIpAddress()
                + "|" + NativeVegaID.CLIENT_SECRET;
        return VegaUtil.MD5(mSign);
    }

}
