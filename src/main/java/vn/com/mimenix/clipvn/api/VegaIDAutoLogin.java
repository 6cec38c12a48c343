/*
 * Restores a session from the remembered access token by posting a "getprofile" request and
 * routing the outcome to the listener the NativeVegaID singleton holds for its service type. The
 * caller constructs it with a context and tag, calls setTime, then getProfile. Data and sign
 * follow the add-card scheme, but the plaintext holds only the client key, local IP and secret. On
 * success the parsed account becomes the shared mAccount and is saved to preferences; a ZenID
 * account without a nickname opens the home activity to set one instead of notifying. On -103 a
 * token refresh is started. Other errors notify listeners with a null account, and -102 also
 * clears the account and token.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;
import android.content.Intent;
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
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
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

public class VegaIDAutoLogin implements ConstantAPI {

    private Context mAct;
    private String mRequestTime;
    private SDKHelper.VegaIDLoginType loginType;
    private AddRequestTag mTag;

    /**
     * The login type is looked up by the stored ordinal in VegaIDLoginType.values(), so a stored
     * index outside that array throws ArrayIndexOutOfBoundsException.
     */
    public VegaIDAutoLogin(Context activity, AddRequestTag tag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        loginType = SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)];
        mTag = tag;
    }

    public void setTime(String date) {
        this.mRequestTime = date;
    }

    /**
     * No user fields are sent; the server identifies the account through the access_token field,
     * which is the remembered token.
     */
    public void getProfile() {
        NewApiBaseV1 doGetProfile = new NewApiBaseV1("getprofile", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jo) {
                return VegaIDAccountObject.class;
            }
        }, mAct, mTag);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mode = ParaItem.buildItem("mode", "client");

        doGetProfile.setPara(RequestUtil.buildPara(request_time, access_token, mode, data, sign, client_key))
                .setRequestMethod(Request.Method.POST)
                .setNeedCache(false);

        doGetProfile.loadObject(listener);

    }


    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onFinish(boolean b, VegaObject vegaObject, VegaJsonV1 vegaJsonV1) {
            if (b) {
                // The flag is set before the account is parsed.
                NativeVegaID.getInstance().isLogined = true;

                    VegaIDAccountObject account = new Gson().fromJson(vegaJsonV1.data, VegaIDAccountObject.class);
                    // If the server returns an empty token, the remembered one is kept, so the
                    // in-memory account still holds a usable token.
                    if (account.mAccess_Token.isEmpty()) {
                        account.mAccess_Token = PreferenceUtil.getRememberAccessToken(mAct);
                    }
                    // Event logging sits in its own try, so a failure there does not stop the
                    // account from being stored and listeners from being told.
                    try {
                        AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
                        Bundle bundle = new Bundle();
                        bundle.putString("User ID", account.mId);
                        bundle.putString("User Name", account.mName);
                        bundle.putString("date time", mRequestTime);
                        logger.logEvent("Auto Login", bundle);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Assigned before any listener runs, because the ZenID branch below reads
                    // mNickName from this shared field.
                    NativeVegaID.getInstance().mAccount = account;

                    // The raw JSON data string is saved, the same text Gson just parsed.
                    PreferenceUtil.saveAccountInformation(mAct, vegaJsonV1.data);
                    GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "SUCCESS", account.mId);
                    try {
                    // The game listener receives the server's "code". The default auto-login
                    // listener always receives 0 as its code.
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
                        if (NativeVegaID.getInstance().mLoginGameListener != null) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(vegaJsonV1.toString()).getInt("code"), new JSONObject(vegaJsonV1.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                        }
                    }else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                        // For ZenID, an empty nickname means no listener is called. Instead the
                        // register and floating-click flags are reset and VegaIDActivityHome is
                        // started with "screen show" set to "show update nickname".
                        if (!NativeVegaID.getInstance().mAccount.mNickName.isEmpty()){
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(vegaJsonV1.toString()).getInt("code"), new JSONObject(vegaJsonV1.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                            }
                        }else{
                            NativeVegaID.getInstance().isShowRegister = false;
                            NativeVegaID.getInstance().isFloatingEventClick = false;
                            Intent intent = new Intent(mAct, VegaIDActivityHome.class);
                            intent.putExtra("screen show","show update nickname");
                            mAct.startActivity(intent);
                        }
                    }else if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                        NativeVegaID.getInstance().mAutoLoginListener.onResult(0, new JSONObject(vegaJsonV1.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                    }
            } catch(
            JSONException e)

            {
                // A JSONException while reading code or message ends the branch here, so that
                // listener call is skipped.
                e.printStackTrace();
            }
        }else

            {
                NativeVegaID.getInstance().isLogined = false;
                // An expired session (-103) triggers a refresh rather than a failure report.
                // SDKUtils.setOnTime supplies a fresh time string, which VegaIDReAutoLogin uses
                // for doRefreshToken, and no listener is notified on this path.
                if (vegaJsonV1.error == -103) {
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String s) {
                            VegaIDReAutoLogin reToken = new VegaIDReAutoLogin(mAct);
                            reToken.setTime(s);
                            reToken.doRefreshToken();
                        }
                    });
                } else
                    try {
                        // The analytics label joins "FAIL" with the code, so error -5 is sent as
                        // "FAIL-5", tagged with the saved account id or "" when none is stored.
                        VegaIDAccountObject account = PreferenceUtil.getAccountInformation(mAct);
                        if (account != null) {
                            GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL" + vegaJsonV1.error, account.mId);
                        } else {
                            GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL" + vegaJsonV1.error, "");
                        }
                        // Game and ZenID listeners get -1 with null account and type, while the
                        // auto-login listener gets the server's actual error code.
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(-1, new JSONObject(vegaJsonV1.toString()).getString("message"), null, null);
                            }
                        }else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(-1, new JSONObject(vegaJsonV1.toString()).getString("message"), null, null);
                            }
                        }else if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                            NativeVegaID.getInstance().mAutoLoginListener.onResult(vegaJsonV1.error, new JSONObject(vegaJsonV1.toString()).getString("message"), null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // This runs after the if/else, so on -102 the listeners have already been told
                // before the shared account and stored token are cleared.
                if (vegaJsonV1.error == -102) {
                    NativeVegaID.getInstance().mAccount = null;
                    PreferenceUtil.removeRememberToken(mAct);
                }

            }

        }

        @Override
        public void onRequestError(String msg) {
            // On transport failure the session is marked logged out, a toast shows the message
            // after a fixed "Lỗi -404" prefix, and analytics uses the label "FAIL-404".
            NativeVegaID.getInstance().

                    isLogined = false;

            Log.e("error", msg);
            Toast.makeText(mAct, "Lỗi -404 - " + msg, Toast.LENGTH_SHORT).

                    show();
            VegaIDAccountObject account = PreferenceUtil.getAccountInformation(
                    mAct);
            if (account != null) {
                GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL-404", account.mId);
            } else {
                GaUtil.getInstant(mAct).sendEvent("AUTOLOGIN_ANDROID", "FAIL-404", "");
            }
            // Unlike the server-failure path, every listener here gets -404 and NORMAL_LOGIN as
            // the type, not null.
            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
                if (NativeVegaID.getInstance().mLoginGameListener != null) {
                    NativeVegaID.getInstance().mLoginGameListener.onLogin(-404, msg, null, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                }
            }else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                NativeVegaID.getInstance().mLoginGameListener.onLogin(-404, msg, null, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
            }
        }else if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                NativeVegaID.getInstance().mAutoLoginListener.onResult(-404, msg, null, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
            }
        }


    };

    /**
     * The plaintext is clientKey|localIP|clientSecret, encrypted with the client secret as key.
     * The URL-encoded form goes into the data field.
     */
    private String EncriptData(boolean isURLEncode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String result = "";
        if (isURLEncode) {
            result = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else result = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        return result;
    }

    /**
     * Same sign scheme as the add-card request: MD5 of
     * clientKey|ciphertext|requestTime|localIP|clientSecret, using the un-encoded ciphertext.
     */
    private String getSign(String dataFormat) {
        String stringSecKey = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataFormat + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET; // thong tin truong sign
        return VegaUtil.MD5(stringSecKey);
    }

}
