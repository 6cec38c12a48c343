/*
 * Loads the signed-in account's profile from "getprofile" and completes login by handing the
 * result to the SDK's listeners. A constructor sets the shared ApplicationBase.baseUrl and reads
 * the saved login type. getProfile then POSTs the access token with an encrypted data blob and an
 * MD5 sign, and the listener field handles the reply. On success the account is stored on the
 * NativeVegaID singleton and in preferences, logged as an app event, and passed to the get-account
 * or login listener, and then the activity finishes. Error -102 reports a token error, -103
 * resyncs time and refreshes the token, and other codes show the server message.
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

public class VegaIDGetProfile implements ConstantAPI {
    private NativeActivityBase mAct;
    private String mRequestTime;
    private String mFlag;
    private AddRequestTag mTag;
    private SDKHelper.VegaIDLoginType loginType;
    private String mTypePayment;
    private SDKHelper.VegaIDPaymentWay typePayment;
    private int type;

    /**
     * Resolves the base URL through SDKUtils and leaves the request time unset, so setTime must be
     * called before getProfile.
     */
    public VegaIDGetProfile(NativeActivityBase act, AddRequestTag requestTag) {

        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();

        mAct = act;
        // The saved login type is an ordinal into VegaIDLoginType that is read only once, here; a
        // stored value outside the enum range throws ArrayIndexOutOfBoundsException.
        loginType = SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)];
        mTag = requestTag;
    }

    public void setTime (String time) {
        mRequestTime = time;
    }

    /**
     * Only the value 2 changes behaviour: the success path then reports to the get-account
     * listener instead of a login listener. The default is 0.
     */
    public void setType (int t) {
        type = t;
    }

    public void setTypeLogin(SDKHelper.VegaIDLoginType type) {
    }

    public void setFlag (String flag) {
        mFlag = flag;
    }

    public void setTypePayment (String type) {
        mTypePayment = type;
    }

    /**
     * Takes the base URL from string resources instead of SDKUtils and stamps the request time
     * with the current time, so getProfile can run without setTime.
     */
    public VegaIDGetProfile (NativeActivityBase act, AddRequestTag requestTag, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = act.getString(R.string.base_url_zenid);
        else
            ApplicationBase.baseUrl = act.getString(R.string.base_url_vegaid);

        mAct = act;
        loginType = SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)];
        mTag = requestTag;
        mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    public void getProfile () {
        // The converter always maps the response to VegaIDAccountObject.
        NewApiBaseV1 doGetProfile = new NewApiBaseV1("getprofile" ,new JSONConverter(){
            @Override
            public Class getTypeClass(JSONObject jSon) {
                return VegaIDAccountObject.class;
            }
        }, mAct, mTag);

        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        doGetProfile.setPara(RequestUtil.buildPara(request_time, access_token, data, sign, mode, client_key))
                .setRequestMethod(Request.Method.POST)
                .setNeedCache(false);

        // The result goes to the listener field below, not to a listener supplied by the caller.
        doGetProfile.loadObject(listener);
    }

    /**
     * Every path that gets a response hides the progress dialog first, and the activity is
     * finished only on success.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String errorMessage) {
            mAct.hideProgressDialog();
            // Request failures are shown with the code -404.
            mAct.showToastError(-404, errorMessage);
            Log.e("error", errorMessage);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json) {
            Log.e("get profile", json.toString());
            mAct.hideProgressDialog();
            if (isSuccess) {

                //Store Account object
                VegaIDAccountObject account = new Gson().fromJson(json.data, VegaIDAccountObject.class);
                // If the server returns an empty token, the token already remembered in
                // preferences is put on the account.
                if(account.mAccess_Token.isEmpty()){
                    account.mAccess_Token = PreferenceUtil.getRememberAccessToken(mAct);
                }
                NativeVegaID.getInstance().mAccount = account;

                // Analytics errors are caught and printed, so they cannot stop the login steps
                // that follow.
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mAct);

                    Bundle params = new Bundle();
                    params.putString("User ID", account.mId);
                    params.putString("User Name", account.mName);
                    params.putString("date time", mRequestTime);
                    logger.logEvent("Auto Login", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Save account information
                PreferenceUtil.saveAccountInformation(mAct, json.data);
                if (type == 2) {
                    try {
                        // The message is read by reparsing json.toString(); on a JSONException the
                        // error is printed and this listener is not called.
                        NativeVegaID.getInstance().mGetAccountLisnter.onReceived(0, new JSONObject(json.toString()).getString("message"), account);
                        } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Game-service listeners also receive the numeric code from the response;
                        // other service types get only the message, account and login type.
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(json.toString()).getInt("code"),
                                    new JSONObject(json.toString()).getString("message"), account, loginType);
                        } else {
                            NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(json.toString()).getString("message"), account, loginType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The activity finishes even when a listener call above was skipped by a
                // JSONException.
                mAct.finish();
            } else {
                // For -102 the access-token error string is shown and the activity is flagged
                // through isError; only a game-service listener is told, with a null account.
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        NativeVegaID.getInstance().mLoginGameListener.onLogin(json.error,
                                mAct.getString(R.string.accesstoken_error), null, loginType);
                    }
                } else if (json.error == -103) {// sync time, then refresh the token
                    // For -103 the time is synced first, and a token refresh tagged "getprofile"
                    // runs only once that sync reports back.
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDRefreshToken reToken = new VegaIDRefreshToken(mAct, null, "getprofile");
                            reToken.doRefreshToken();
                        }
                    });
                } else {
                    // For any other code, game-service listeners get the code with a null account
                    // and every service type sees a toast with the server message; a parse failure
                    // skips whatever steps remain.
                    try {
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(json.error,
                                    new JSONObject(json.toString()).getString("message"), null, loginType);
                        }

                        mAct.showToastError(json.error,
                                new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    //----- Encrypt data -----
    private String EncriptData (boolean check) {
        String mData = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String result;

        if (check)
            result = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, mData));
        else
            result = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, mData);
        return result;
    }

    //get sign
    private String getSign (String data) {
        // MD5 over key|raw ciphertext|request time|local IP|secret; with the first constructor and
        // no setTime call, the time enters as "null".
        String sign = NativeVegaID.getInstance().CLIENT_KEY
                + "|" + data
                + "|" + mRequestTime
                + "|" + VegaUtil.getLocalIpAddress()
                + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
