/*
 * Renews the access token with the stored refresh token and, on success, goes straight on to fetch
 * the account balance. The caller sets the listener, the tag and the request time through setTime,
 * then calls doRefreshToken. The class does not fetch a time itself, so setTime must come first. A
 * private listener handles the refresh reply: it stores the new account and tokens in the
 * NativeVegaID singleton and in preferences, obtains a fresh time and runs VegaIDGetBalance. The
 * caller's listener is given only to that balance request.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;
import com.android.volley.Request;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDRefreshTokenBalance implements ConstantAPI{
    private LoadObjectListenerV1 mListener;
    private AddRequestTag mTag;
/**
 * Supplied only through setTime and read by getSign, so a missing value puts "null" into the
 * signed string.
 */
private String mRequestTime;
    private String mFlag;


    public void setListener(LoadObjectListenerV1 mListener) {
        this.mListener = mListener;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setTime(String update){this.mRequestTime = update;}

public void setFlag(String flag){this.mFlag = flag;}


    /**
     * Handles the refresh response itself. On a request error or a failure other than -214 it only
     * logs or returns, so the caller's listener receives nothing in those cases.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String errstr) {
            Log.e("loi",errstr);
        }

        @Override
        public void onFinish(boolean ok, VegaObject ob, VegaJsonV1 vegajson) {


            if (ok) {

                // vegajson.data is parsed into the account object, which then replaces the
                // singleton's account. The same raw JSON is also saved as the account information.
                VegaIDAccountObject obj = new Gson().fromJson(vegajson.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = obj;
                PreferenceUtil.saveRememberToken(NativeVegaID.getInstance().mCtx, obj);
                // The new refresh token overwrites the stored one that doRefreshToken read for
                // this request.
                PreferenceUtil.saveRefreshToken(NativeVegaID.getInstance().mCtx, obj.mRefresh_Token);
                PreferenceUtil.saveAccountInformation(NativeVegaID.getInstance().mCtx, vegajson.data);

                // A new time is fetched for the balance call rather than reusing mRequestTime, so
                // that its sign carries its own time.
                SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
                    @Override
                    public void onResult(String json) {
                        VegaIDGetBalance doGetBalance = new VegaIDGetBalance();
                        doGetBalance.setListener(mListener);
                        doGetBalance.setTime(json);
                        doGetBalance.doGetBalance();

                    }
                });
            } else {

                // -214 is passed on to onTokenExpired only when that callback is set and the
                // localized message is non-empty, tagged as a balance-fetch expiry.
                if (vegajson.error == -214) {
                    if (NativeVegaID.getInstance().onTokenExpired != null) {
                        String errormess = NativeVegaID.getInstance().mCtx.getString(R.string.phienlamviechethan);
                        if (!errormess.isEmpty()) {
                            NativeVegaID.getInstance().onTokenExpired.onToken(vegajson.error, errormess, TypeRefreshToken.VGSDK_EXP_GET_BALANCE);
                        }
                    }
                }

            }
        }
    };

public void doRefreshToken(){
    // Unlike the other billing classes, this one never assigns ApplicationBase.baseUrl and leaves
    // it as last set elsewhere.
    NewApiBaseV1 api = new NewApiBaseV1("authorize/refreshtoken",
            new JSONConverter() {

                @Override
                public Class getTypeClass(JSONObject json) {

                    return super.getTypeClass(json);
                }

            }, NativeVegaID.getInstance().mCtx, mTag);

    ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
    ParaItem data = ParaItem.buildItem("data", EncriptData(true));
    ParaItem time_request = ParaItem.buildItem("request_time",mRequestTime);
    ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
    // The stored refresh token is the one saved by a previous successful refresh or login.
    ParaItem refresh_token = ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(NativeVegaID.getInstance().mCtx));
    ParaItem mode = ParaItem.buildItem("mode", "client");

    // Sent as POST with caching off, and the reply goes to the private listener above, not to
    // mListener.
    api.setPara(RequestUtil.buildPara(clientKey, data, mode, time_request,sign, refresh_token)).setNeedCache(false).setRequestMethod(Request.Method.POST);
    api.loadObject(listener);




}
    /**
     * Same plaintext as the other billing calls: CLIENT_KEY|ip|CLIENT_SECRET, triple-DES encrypted
     * with CLIENT_SECRET as the key and optionally URL-encoded.
     */
    private String EncriptData(boolean urlencode) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String ip_address = VegaUtil.getLocalIpAddress();
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        String data_request = CLIENT_KEY + "|" + ip_address + "|" + CLIENT_SECRET;
        String encrypdata_request = urlencode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(CLIENT_SECRET, data_request)) : VegaUtil.tripleDesEncrypt(CLIENT_SECRET, data_request);
        return encrypdata_request;
    }

    private String getSign(String data) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String time = mRequestTime;
        String ip_address = VegaUtil.getLocalIpAddress();
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        String token = CLIENT_KEY + "|" + data + "|" + time + "|" + ip_address + "|" + CLIENT_SECRET;
        String sign = VegaUtil.MD5(token);
        return sign;
    }
}
