/*
 * Sends a signed POST to the refreshtoken endpoint with the stored refresh token and handles the
 * reply in one shared listener. On success, the returned account JSON becomes the NativeVegaID
 * singleton's current account, is saved through PreferenceUtil, is logged to analytics and is
 * passed to the login listener that matches the service type. On failure, the login flag is
 * cleared and that same listener gets the server message with no account. The constructor picks
 * the static base URL, and setTime must be called before doRefreshToken because the request time
 * is both sent and signed.
 */
package vn.com.mimenix.clipvn.api;

import android.app.Activity;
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

/**
 * Refreshes the access token and reloads the stored account profile.
 */
public class VegaIDReGetProfile implements ConstantAPI {
	private Context mAct;
	private String mRequestTime;
    private int type;
    private AddRequestTag mTag;
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            // A transport error with no server reply also marks the session as logged out. The
            // analytics label uses the stored account id when there is one, otherwise an empty
            // string.
            NativeVegaID.getInstance().isLogined = false;
            Toast.makeText(mAct, "Lỗi -404 - " + message, Toast.LENGTH_SHORT).show();
            VegaIDAccountObject objAcc = PreferenceUtil.getAccountInformation(mAct);
            if (objAcc != null) {
                GaUtil.getInstant(mAct).sendEvent("get account information", "FAIL-404", objAcc.mId);
            } else {
                GaUtil.getInstant(mAct).sendEvent("get account information", "FAIL-404", "");
            }
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 response) {
            // The response carries account tokens, so only the error code is logged
            Log.e("again get profile", String.valueOf(response.error));
            if (isSuccess) {
                NativeVegaID.getInstance().isLogined = true;
                // response.data is parsed once, and that object is kept in memory and saved as the
                // remembered token and refresh token, while the raw JSON string is saved
                // separately as the account information.
                VegaIDAccountObject objAcc = new Gson().fromJson(response.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = objAcc;
                PreferenceUtil.saveRememberToken(mAct, objAcc);
                PreferenceUtil.saveRefreshToken(mAct, objAcc.mRefresh_Token);
                PreferenceUtil.saveAccountInformation(mAct, response.data);

                // Any exception from the Facebook logger is caught here, so it cannot stop the
                // analytics event and listener callbacks below.
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
                    Bundle parameters = new Bundle();
                    parameters.putString("User ID", objAcc.mId);
                    parameters.putString("User Name", objAcc.mName);
                    parameters.putString("date time", mRequestTime);
                    logger.logEvent("Auto Login", parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GaUtil.getInstant(mAct).sendEvent("get account information", "SUCCESS", objAcc.mId);

                // Only one listener is notified: the game listener for VEGAGAME, otherwise the
                // plain login listener. The code and message are read by re-parsing the response's
                // string form. The stored login type is used as an index into
                // VegaIDLoginType.values(), so it must be a valid ordinal.
                try {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        if (NativeVegaID.getInstance().mLoginGameListener != null)
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"),
                                    new JSONObject(response.toString()).getString("message"), objAcc, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                    } else if (NativeVegaID.getInstance().mLoginListener != null)
                        NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(response.toString()).getString("message"), objAcc,
                                SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                NativeVegaID.getInstance().isLogined = false;
                // The stored account is read only to label the failure event, whose action joins
                // FAIL with the error code; for example, error -214 gives FAIL-214.
                VegaIDAccountObject objAcc = PreferenceUtil.getAccountInformation(mAct);
                if (objAcc != null) {
                    GaUtil.getInstant(mAct).sendEvent("get account information", "FAIL" + response.error, objAcc.mId);
                } else {
                    GaUtil.getInstant(mAct).sendEvent("get account information", "FAIL" + response.error, "");
                }
                // Error -214 reports to onTokenExpired when it is set, then drops both the
                // in-memory account and the remembered token. Any other error only shows a toast
                // with the server message.
                if (response.error == -214) {
                    if (NativeVegaID.getInstance().onTokenExpired != null)
                        NativeVegaID.getInstance().onTokenExpired.onToken(response.error, mAct.getString(R.string.phienlamviechethan), TypeRefreshToken.VGSDK_EXP_GET_ACCOUNT);
                    NativeVegaID.getInstance().mAccount = null;
                    PreferenceUtil.removeRememberToken(mAct);
                } else {
                    try {
                        Toast.makeText(mAct, "Lỗi " + response.error + " - " + new JSONObject(response.toString()).getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Both failure paths then notify the matching listener with the server message and
                // a null account and login type; the game listener also receives the error code.
                try {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        if (NativeVegaID.getInstance().mLoginGameListener != null)
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(response.error,
                                    new JSONObject(response.toString()).getString("message"), null, null);
                    } else if (NativeVegaID.getInstance().mLoginListener != null)
                        NativeVegaID.getInstance().mLoginListener.onLogin(
                                new JSONObject(response.toString()).getString("message"), null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Writes the static ApplicationBase.baseUrl, so the service type must already be set on
     * NativeVegaID, and the choice outlives this object.
     */
    public VegaIDReGetProfile(Activity act) {
		super();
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

    public void setType(int type) {
        this.type = type;
    }

    /**
     * setTime must be called first, otherwise request_time is null and the signature includes the
     * text null. The data field carries the URL-encoded ciphertext, while the signature is
     * computed over the ciphertext before URL encoding.
     */
    public void doRefreshToken() {
        NewApiBaseV1 loadRefreshToken = new NewApiBaseV1("authorize/refreshtoken", new JSONConverter() {
            @SuppressWarnings("rawtypes")
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        loadRefreshToken.setPara(RequestUtil.buildPara(
                ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
                ParaItem.buildItem("data", EncriptData(true)),
                ParaItem.buildItem("request_time", mRequestTime),
                ParaItem.buildItem("sign", getSign(EncriptData(false))),
                ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(mAct))
        ))
                .setNeedCache(false).setRequestMethod(Request.Method.POST);
        loadRefreshToken.loadObject(listener);
    }

    /**
     * Triple-DES encrypts client_key|ip|secret with CLIENT_SECRET as the key; for key k and secret
     * s the plaintext is k|ip|s. With isURlEncode true, the ciphertext is also URL-encoded for use
     * as a form value.
     */
    private String EncriptData(boolean isURlEncode) {
        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String ipAdress = VegaUtil.getLocalIpAddress();
        String encry_Data = client_key + "|" + ipAdress + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String encodeData;
        if (isURlEncode) {
            encodeData = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, encry_Data);
            encodeData = URLEncoder.encode(encodeData);
        } else encodeData = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, encry_Data);

        return encodeData;
    }

    /**
     * Returns the MD5 of client_key|data|request time|local IP|secret, for example k|D|t|ip|s. The
     * IP is looked up again here, so it matches the one inside data only if the address did not
     * change between calls.
     */
    private String getSign(String data) {
        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String time = mRequestTime;
        String ipAdress = VegaUtil.getLocalIpAddress();

        String raw = client_key + "|" + data + "|" + time + "|" + ipAdress + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(raw);
    }

}
