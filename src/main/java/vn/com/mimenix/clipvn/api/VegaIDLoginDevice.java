/*
 * Performs a quick login keyed by the device id, POSTing to "quicklogin" with an encrypted data
 * field and an MD5 sign built like the password login, but carrying device id and login type
 * instead of credentials. The constructor switches the shared base URL by service type; callers
 * set time, salt, login type and tag before doLoginDevice. The private listener handles the reply.
 * On success it stores the parsed account in the NativeVegaID singleton and preferences, logs
 * analytics, and hands the account to the callback that matches the service type. On failure it
 * clears the logged-in flag and requests a fresh time and then a new salt through VegaIDSaltLogin.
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

/**
 * Vega Account quick login with device id
 */
public class VegaIDLoginDevice implements ConstantAPI {
    private NativeActivityBase mAct;
    private String mSalt;
    private String mRequestTime;
    private AddRequestTag mTag;
    private String mTypeLogin;
    private String mAdsCampaignId;
    private String mChannelId;
    private String mPlatform;
    private String mIosVersion;

    /**
     * Like the password login, this overwrites the static base URL: ZENID gets
     * SDKUtils.getUrlZenID(), every other type gets SDKUtils.getUrl().
     */
    public VegaIDLoginDevice(final NativeActivityBase act) {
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

    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setTypeLogin(String type) {
        mTypeLogin = type;
    }

    public void setCampaignId(String campaignId) {
        mAdsCampaignId = campaignId;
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
     * Function do request execute
     */
    public void doLoginDevice() {
        // The converter defers to the base JSONConverter. The success path below parses
        // response.data with Gson itself instead of using the object passed to onFinish.
        NewApiBaseV1 logindevice = new NewApiBaseV1("quicklogin", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject item) {
                return super.getTypeClass(item);
            }

        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // EncriptData runs twice, reading the device id and local IP each time. The sent data is
        // URL-encoded, while the sign covers the raw ciphertext.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

        ParaItem partner = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem deviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));

        ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem merchant_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        ParaItem ads_campaignid = ParaItem.buildItem("Ads_CampaignId", NativeVegaID.getInstance().mCampaignId);
        ParaItem ads_channelid = ParaItem.buildItem("Ads_ChannelId", NativeVegaID.getInstance().mChannelId);
        ParaItem platform = ParaItem.buildItem("Platform", NativeVegaID.getInstance().mPlatform);
        ParaItem ios_version = ParaItem.buildItem("IosVersion", NativeVegaID.getInstance().mIosVersion);

        ParaItem mode = ParaItem.buildItem("mode", "client");

        logindevice.setPara(RequestUtil.buildPara(client_key, request_time, data, sign, partner, refcode,
                                                    deviceId, app_id, merchant_id, mode, ads_campaignid,
                                                    ads_channelid, platform, ios_version))
                .setNeedCache(false).setRequestMethod(Request.Method.POST);

        // The reply goes to the private listener field rather than to a caller-supplied one, so
        // storing the account, notifying the SDK callbacks and finishing the activity all happen
        // inside this class.
        logindevice.loadObject(listener);
    }

    /**
     * create Data, URL-encoded when needEncode is true
     */
    private String EncriptData(boolean needEncode) {
        String key = NativeVegaID.CLIENT_KEY;
        String deviceId = VegaUtil.getDeviceId(mAct);
        String typeLogin = mTypeLogin;
        String ip = VegaUtil.getLocalIpAddress();
        String sc = NativeVegaID.CLIENT_SECRET;
        // The plain text is key|deviceId|typeLogin|ip|secret. If setTypeLogin was never called,
        // the segment becomes the text "null".
        String data = key + "|" + deviceId + "|" + typeLogin + "|" + ip + "|" + sc;

        // The encoded variant is for the form field. The raw one feeds doSign, so both must come
        // from the same plain text.
        if (needEncode) {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }

        return data;
    }

    /**
     * Create sign
     */
    private String doSign(String data) {
        String key = NativeVegaID.CLIENT_KEY;
        String salt = mSalt;
        String ip = VegaUtil.getLocalIpAddress();
        String requestTime = mRequestTime;
        String sc = NativeVegaID.CLIENT_SECRET;
        // The order key|data|salt|ip|requestTime|secret determines the MD5 digest. The salt and
        // time are the values set before doLoginDevice.
        String sign = key + "|" + data + "|" + salt + "|" + ip + "|" + requestTime + "|" + sc;

        return VegaUtil.MD5(sign);
    }

    /**
     * onRequestError covers a request that did not complete; onFinish with success false covers a
     * reply the server marked unsuccessful. Both hide the progress dialog first.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(final String errorMessage) {
            mAct.hideProgressDialog();
            // Every request failure is shown with the code -404, whatever the underlying cause.
            mAct.showToastError(-404, errorMessage);
            GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "ERROR", errorMessage);
            NativeVegaID.getInstance().isLogined = false;
            mAct.setLogEventFirebase("37", "LOGIN-DEVICE-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean success, VegaObject object, final VegaJsonV1 response) {
            mAct.hideProgressDialog();

            if (success) {
                mAct.setLogEventFirebase("38", "LOGIN-DEVICE-SUCCESS", "ACCOUNT-INFORMATION");
                NativeVegaID.getInstance().isLogined = true;
                GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "SUCCESS", "");
                // The account is parsed from response.data and must be assigned to the singleton
                // before the ZENID branch reads mAccount.mNickName. The preference writes take
                // their tokens from this same parsed object.
                final VegaIDAccountObject account = new Gson().fromJson(response.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveRememberToken(mAct, account);
                PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
                PreferenceUtil.saveLoginType(mAct, 4);  // 4 - LOGIN_QUICK
                PreferenceUtil.saveAccountInformation(mAct, response.data);

                // FacebookSDK
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mAct);

                    Bundle parameters = new Bundle();
                    parameters.putString("User ID", account.mId);
                    parameters.putString("User Name", account.mName);
                    parameters.putString("date time", mRequestTime);

                    logger.logEvent("Login", parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // login ok
                try {
                    // VEGAGAME notifies the game listener only if one is registered, but finishes
                    // the activity either way. Code and message are re-read by parsing
                    // response.toString() as JSON.
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        if (NativeVegaID.getInstance().mLoginGameListener != null) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                    new JSONObject(response.toString()).getInt("code"),
                                    new JSONObject(response.toString()).getString("message"),
                                    account,
                                    SDKHelper.VegaIDLoginType.LOGIN_QUICK);
                        }

                        mAct.finish();
                    } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        // For ZENID with a non-empty nickname, the activity finishes only when a
                        // game listener exists. A null or empty nickname instead opens the
                        // nickname screen and leaves the activity open.
                        if (NativeVegaID.getInstance().mAccount.mNickName != null && !NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                        new JSONObject(response.toString()).getInt("code"),
                                        new JSONObject(response.toString()).getString("message"),
                                        account,
                                        SDKHelper.VegaIDLoginType.LOGIN_QUICK);
                                mAct.finish();
                            }
                        } else {
                            Bundle bundleNickName = new Bundle();
                            bundleNickName.putString("type login", "Action login by Intent");
                            mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundleNickName);
                        }
                    } else {
                        // Other service types use mLoginListener, whose callback receives the
                        // message but no code, and the activity then finishes.
                        if (NativeVegaID.getInstance().mLoginListener != null) {
                            NativeVegaID.getInstance().mLoginListener.onLogin(
                                    new JSONObject(response.toString()).getString("message"),
                                    account, SDKHelper.VegaIDLoginType.LOGIN_QUICK);
                        }

                        mAct.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mAct.setLogEventFirebase("37", "LOGIN-DEVICE-ERROR", "ACCOUNT-INFORMATION");
                NativeVegaID.getInstance().isLogined = false;
                // refresh the request time, then fetch a new salt
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String onTime) {
                        // Get new Salt
                        VegaIDSaltLogin loginDevice = new VegaIDSaltLogin(mAct);
                        loginDevice.setScreen(3);
                        loginDevice.setTime(onTime);
                        loginDevice.getSalt();
                    }
                });

                // The analytics event uses response.data as its label, so the server's reply
                // payload is what gets recorded.
                GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "ERROR", response.data);
            }
        }
    };
}
