/*
 * Registers the current device as an account by sending a "quickregister" POST request, then acts
 * on the reply. The caller sets the request time, salt and tag, then calls doRegisterDevice; the
 * time and salt feed the encrypted data and the signature. On success the listener copies the
 * returned account into the NativeVegaID singleton, saves credentials and account JSON to
 * preferences, logs analytics, and hands control to the callback or screen that matches the
 * service type. A failure with error -668 only shows the server message; any other failure starts
 * a device login through VegaIDSaltLogin. The constructor also overwrites the shared
 * ApplicationBase.baseUrl.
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
import vn.com.mimenix.clipvn.object.AccountPassObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class VegaIDRegisterDevice implements ConstantAPI {

    /**
     * Must be set before doRegisterDevice, because it is sent as request_time, hashed into the
     * signature, and later logged as the Facebook event's date time.
     */
    private String mRequestTime;
    private NativeActivityBase mAct;
    /**
     * Read only by doSign, so it must also be set before doRegisterDevice.
     */
    private String mSalt;
    private AddRequestTag mTag;
    private String mAdsCampaignId, mChannelId, mPlatform, mIosVersion;

    /**
     * One callback handles both transport errors and server replies, and every path starts by
     * hiding the progress dialog on mAct.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            // A transport failure always clears the login flag and shows a toast with the fixed
            // code -404 and the error message.
            NativeVegaID.getInstance().isLogined = false;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", message);
            mAct.setLogEventFirebase("43", "REGISTER-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 s) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("44", "REGISTER-SUCCESS", "ACCOUNT-INFORMATION");
                NativeVegaID.getInstance().isLogined = true;
                SDKUtils.hideSoftKeyboard(mAct);
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", s.message);

                Gson json = new Gson();
                // The reply body is parsed twice: Gson fills the account fields, while
                // password_md5 is read from the raw JSON. If that key is missing, the first
                // getString throws before either save runs, so neither preference is written and
                // the flow goes on.
                AccountPassObject accDevice = json.fromJson(s.data, AccountPassObject.class);
                try {
                    PreferenceUtil.saveRememberPassword(mAct, accDevice,
                            new JSONObject(s.data).getString("password_md5"));
                    PreferenceUtil.savePassDevice(mAct, accDevice.mName,
                            new JSONObject(s.data).getString("password_md5"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Fields are copied one by one, so a field added to AccountPassObject reaches
                // NativeVegaID only if it is also copied here.
                VegaIDAccountObject account = new VegaIDAccountObject();
                account.mId = accDevice.mId;
                account.mName = accDevice.mName;
                account.mAccess_Token = accDevice.mAccess_Token;
                account.mRefresh_Token = accDevice.mRefresh_Token;
                account.mFullName = accDevice.mFullName;
                account.mEmail = accDevice.mEmail;
                account.mMobile = accDevice.mMobile;
                account.mSex = accDevice.mSex;
                account.mVerify_Mobile_Status = accDevice.mVerify_Mobile_Status;
                account.mVerify_Email_Status = accDevice.mVerify_Email_Status;
                account.mTotal_Coin = accDevice.mTotal_Coin;
                account.mTotal_Pay = accDevice.mTotal_Pay;
                account.mVerify_Mobile_Status = accDevice.mVerify_Mobile_Status;
                account.mVerify_Email_Status = accDevice.mVerify_Email_Status;
                account.mLast_Change = accDevice.mLast_Change;
                account.mCreate_Date = accDevice.mCreate_Date;
                account.mAvatar = accDevice.mAvatar;
                account.mIdentity_Card = accDevice.mIdentity_Card;
                account.mIdentity_Card = accDevice.mIdentity_Card;
                account.mIdentity_card_date = accDevice.mIdentity_card_date;
                account.mIdentity_card_loc = accDevice.mIdentity_card_loc;
                account.mIs_Verify = accDevice.mIs_Verify;
                account.mBirdthday = accDevice.mBirdthday;
                account.mAddress = accDevice.mAddress;
                account.mLinkAccount = accDevice.mLinkAccount;
                account.mOriginalId = accDevice.mOriginalId;
                // The account is published to the singleton before the callbacks below, which read
                // it back through mAccount.
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveLoginType(mAct,
                        0);
                // The raw response JSON is stored as it is, not the copied object.
                PreferenceUtil.saveAccountInformation(mAct,
                        s.data);

                // The Facebook event is wrapped so that a logging failure cannot stop the login
                // handoff that follows.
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

                // Dispatch by service type. VEGAGAME gets the code and message and the activity
                // closes. ZENID opens the nickname fragment and the activity stays open. Any other
                // type gets the message and the activity closes. If s.toString() does not parse as
                // JSON, the callback and finish are both skipped.
                try {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(s.toString()).getInt("code"), new JSONObject(s.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.LOGIN_QUICK);
                        mAct.finish();
                    } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("type login", "Action login by Intent");
                        mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), mBundle);
                    } else {
                        NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(s.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.LOGIN_QUICK);
                        mAct.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Error -668 shows the server's message with that code and does not retry.
                if (s.error == -668) {
                    mAct.setLogEventFirebase("43", "REGISTER-ERROR", "ACCOUNT-INFORMATION");
                    try {
                        mAct.showToastError(s.error, new JSONObject(s.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Registration failed otherwise: fall back to a device login
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            // The fallback logs in with type "device" and the device id as the
                            // account, with an empty platform and version, "0" for channel and
                            // campaign, and screen 20. getSalt starts that flow using the time
                            // delivered by setOnTime.
                            VegaIDSaltLogin doLoginDevice = new VegaIDSaltLogin(mAct);
                            doLoginDevice.setTypeLogin("device");
                            doLoginDevice.setAccount(VegaUtil.getDeviceId(mAct));
                            doLoginDevice.setPlatform("");
                            doLoginDevice.setTime(time);
                            doLoginDevice.setVersion("");
                            doLoginDevice.setChannelId("0");
                            doLoginDevice.setCampaignId("0");
                            doLoginDevice.setScreen(20);
                            doLoginDevice.getSalt();
                        }
                    });
                }
                // This GA error event is sent for both failure branches, after the -668 toast or
                // after the fallback has been scheduled.
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", s.message);
            }
        }
    };

    /**
     * The base URL is a static field shared with other requests, so building this object switches
     * every later request to the ZenID or the default host.
     */
    public VegaIDRegisterDevice(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    public void setCampaignId(String campaignId) {
        this.mAdsCampaignId = campaignId;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public void setVersion(String version) {
        this.mIosVersion = version;
    }

    /**
     * Builds all request parameters from the current field values and the singleton, then sends
     * them; results arrive only through the listener.
     */
    public void doRegisterDevice() {
        NewApiBaseV1 doRegisterDevice = new NewApiBaseV1("quickregister",
                new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject obj) {
                        return super.getTypeClass(obj);
                    }
                }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        // The data parameter carries the URL-encoded ciphertext, while the signature is computed
        // over the plain ciphertext. For this reason EncriptData is called once with true and once
        // with false.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

        // Partner, referral, app and merchant ids come from the NativeVegaID singleton, not from
        // this object.
        ParaItem PartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem Refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        // Campaign, channel, platform and version are read from NativeVegaID here, not from the
        // values passed to this object's setters.
        ParaItem Ads_CampaignId = ParaItem.buildItem("Ads_CampaignId", NativeVegaID.getInstance().mCampaignId);
        ParaItem Ads_ChannelId = ParaItem.buildItem("Ads_ChannelId", NativeVegaID.getInstance().mChannelId);
        ParaItem Platform = ParaItem.buildItem("Platform", NativeVegaID.getInstance().mPlatform);
        ParaItem IosVersion = ParaItem.buildItem("IosVersion", NativeVegaID.getInstance().mIosVersion);

        // The request is a POST with caching off, so every call reaches the server.
        doRegisterDevice.setRequestMethod(Request.Method.POST).setNeedCache(false)
                .setPara(
                        RequestUtil.buildPara(client_key, Refcode, time, data,
                                sign, PartnerId, AppId, MerchanrId,
                                Ads_CampaignId, Ads_ChannelId, Platform,
                                IosVersion));

        doRegisterDevice.loadObject(listener);
    }

    /**
     * Joins client key, device id, local IP and client secret with "|" and triple-DES encrypts the
     * result using CLIENT_SECRET as the key. With check true the ciphertext is also URL-encoded
     * for sending; with check false it is returned as is for signing.
     */
    private String EncriptData(boolean check) {
        String deviceID = VegaUtil.getDeviceId(mAct);
        // The IP is read again in doSign, so both values come from separate calls at request time.
        String ip = VegaUtil.getLocalIpAddress();
        String cpData = NativeVegaID.CLIENT_KEY + "|" + deviceID + "|" + ip + "|"
                + NativeVegaID.CLIENT_SECRET;
        String data = "";
        if (check) {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET,
                    cpData));
        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, cpData);
        }
        return data;
    }

    /**
     * Hashes "clientKey|data|salt|ip|time|clientSecret" with MD5. The order and the "|" separators
     * are part of the signed string, so changing either gives a different hash. A null salt or
     * time would be joined in as the text "null".
     */
    private String doSign(String data) {
        String salt = mSalt;
        String ip = VegaUtil.getLocalIpAddress();
        String time = mRequestTime;
        String cpSign = NativeVegaID.CLIENT_KEY + "|" + data + "|" + salt + "|" + ip + "|"
                + time + "|" + NativeVegaID.CLIENT_SECRET;
        // The parameter is reused to hold the hash that is returned.
        data = VegaUtil.MD5(cpSign);

        return data;
    }

}
