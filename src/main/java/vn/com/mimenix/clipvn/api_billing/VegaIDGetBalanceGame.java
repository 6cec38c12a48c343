/*
 * Fetches the user's balance from the billing endpoint and reports it to a
 * VegaIDGetBalanceListener as a code, a message and a total. doGetBalance first asks
 * SDKUtils.setOnTime for a request time and builds the signed POST only inside that callback, so
 * the time is set before the signature uses it. The private listener field turns the response into
 * a result: 0 with the total on success, the server's code on failure, and -404 on a request
 * error. The constructor writes the static ApplicationBase.baseUrl by service type.
 * setBalanceListener must be called before a response arrives.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.app.Activity;
import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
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

public class VegaIDGetBalanceGame implements ConstantAPI {

    /**
     * Captured from the NativeVegaID singleton when the object is built, not when the request is
     * sent.
     */
    private Activity mAct = NativeVegaID.getInstance().mCtx;
    private String mRequestTime;
    private VegaIDGetBalanceListener onGetBalance;
    /**
     * Stays null unless setTag is called before doGetBalance.
     */
    private AddRequestTag mTag;

    public VegaIDGetBalanceGame() {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
    }

    public void setBalanceListener(VegaIDGetBalanceListener listener) {
        onGetBalance = listener;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void doGetBalance() {

        // mRequestTime is assigned only in this callback, so the parameters and signature below
        // use the time that it delivers.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;

                NewApiBaseV1 api = new NewApiBaseV1("billing/getbalance", new JSONConverter() {

                    @Override
                    public Class getTypeClass(JSONObject json) {
                        return super.getTypeClass(json);
                    }
                }, mAct, mTag);

                ParaItem pClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem pRequestTime = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem pData = ParaItem.buildItem("data", EncriptData(true));
                // The sign is computed over the unencoded cipher text, while the data field above
                // carries the URL-encoded form.
                ParaItem pSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem pToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem pMode = ParaItem.buildItem("mode", "client");

                api.setNeedCache(false)
                        .setRequestMethod(Request.Method.POST)
                        .setPara(RequestUtil.buildPara(pClientKey, pMode, pRequestTime, pData, pSign, pToken));
                // Passes the converting listener field below, not a listener supplied by the
                // caller.
                api.loadObject(listener);
            }
        });
    }

    // Triple-DES encrypts "clientKey|localIp|clientSecret", URL-encoded when isEncode is set
    private String EncriptData(boolean isEncode) {
        String hash = NativeVegaID.getInstance().CLIENT_KEY +
                "|" +
                VegaUtil.getLocalIpAddress() +
                "|" + NativeVegaID.getInstance().CLIENT_SECRET;

        String data;

        if (isEncode) {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, hash));
        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, hash);
        }

        return data;
    }

    /**
     * Converts the response for onGetBalance. Example: a successful reply whose data holds
     * {"total": 500} yields onResult(0, message, 500). A JSONException in either branch is only
     * printed, so in that case onGetBalance is not called at all.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onFinish(boolean isSuccess, VegaObject res, VegaJsonV1 json) {
            if (isSuccess) {
                try {
                    JSONObject data = new JSONObject(json.data);
                    // total is read from the separately parsed data payload; getInt throws if it
                    // is missing or not numeric, which lands in the catch below.
                    int total = data.getInt("total");
                    onGetBalance.onResult(0, new JSONObject(json.toString()).getString("message"), total);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // On failure the envelope's string form is parsed twice, once for code and
                    // once for message, and the balance is reported as 0.
                    onGetBalance.onResult(new JSONObject(json.toString()).getInt("code"), new JSONObject(json.toString()).getString("message"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRequestError(String message) {
            // -404 marks onRequestError, with the network layer's message and a balance of 0.
            onGetBalance.onResult(-404, message, 0);
        }
    };

    // MD5 of "clientKey|data|localIp|requestTime|clientSecret"
    private String doSign(String data) {
        String hash = NativeVegaID.getInstance().CLIENT_KEY +
                "|" +
                data +
                "|" +
                VegaUtil.getLocalIpAddress() +
                "|" +
                mRequestTime +
                "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

        return VegaUtil.MD5(hash);
    }
}
