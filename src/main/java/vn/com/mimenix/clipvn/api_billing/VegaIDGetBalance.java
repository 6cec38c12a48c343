/*
 * Sends a signed POST to the billing balance endpoint and hands the response to a caller-supplied
 * listener. A constructor chooses the billing base URL by service type and writes it to the static
 * ApplicationBase.baseUrl, a shared value that the last instance built overwrites. Call setTime
 * and setListener before doGetBalance, because the request time goes into both the request_time
 * field and the signature. The parameters are built from the NativeVegaID singleton's client key
 * and secret, the local IP and the stored access token.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.content.Context;
import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDGetBalance implements ConstantAPI {

    private Context mAct;
    private LoadObjectListenerV1 mListener;
    /**
     * Set only through setTime; if it is still null when doGetBalance runs, the signed string gets
     * the text "null" in its time slot.
     */
    private String mRequestTime;
    private AddRequestTag mTag;

    public VegaIDGetBalance(NativeActivityBase act, AddRequestTag tag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
    }


    /**
     * Takes its context from the NativeVegaID singleton instead of an activity, and leaves mTag
     * null.
     */
    public VegaIDGetBalance() {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = NativeVegaID.getInstance().mCtx;
    }

    public void setTime (String requestTime) {
        mRequestTime = requestTime;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    /**
     * Builds and sends the request at once without fetching a time first, so mRequestTime must
     * already hold the value to send.
     */
    public void doGetBalance() {
        NewApiBaseV1 api = new NewApiBaseV1("billing/getbalance", new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        },mAct,mTag);

        ParaItem pClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem pRequestTime = ParaItem.buildItem("request_time", mRequestTime);
        // EncriptData runs twice: the data field carries the URL-encoded cipher text, while the
        // sign is computed over the unencoded cipher text, so the two differ wherever URL encoding
        // changes a character.
        ParaItem pData = ParaItem.buildItem("data", EncriptData(true));
        ParaItem pSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem pToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem pMode = ParaItem.buildItem("mode", "client");

        api.setNeedCache(false)
                .setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(pClientKey,  pMode, pRequestTime, pData, pSign, pToken));
        api.loadObject(mListener);
    }

    // Triple-DES encrypts "clientKey|localIp|clientSecret", URL-encoded when isEncode is set
    private String EncriptData(boolean isEncode) {
        String hash = NativeVegaID.getInstance().CLIENT_KEY +
                "|" +
                VegaUtil.getLocalIpAddress() +
                "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;

        String data;

        if (isEncode) {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, hash));
        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, hash);
        }

        return data;
    }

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
