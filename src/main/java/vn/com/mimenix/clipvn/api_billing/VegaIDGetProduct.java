/*
 * Requests the list of in-app products from the billing API and passes the response to a
 * LoadObjectListenerV1 set by the caller. doGetProduct first obtains a request time through
 * SDKUtils.setOnTime and only then builds the signed POST, with client type "G", the merchant and
 * app ids and the stored access token. The constructor sets the static ApplicationBase.baseUrl
 * from the service type, a shared value that the last constructed instance overwrites. setTag and
 * setListener should come before doGetProduct, because the callback reads both fields when it
 * fires.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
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

public class VegaIDGetProduct implements ConstantAPI {

    private NativeActivityBase mAct;
    private LoadObjectListenerV1 mListener;
    private String mRequestTime;
    private String mMerchantId;
    private AddRequestTag mTag;

    /**
     * No tag is taken here; mTag stays null unless setTag is called.
     */
    public VegaIDGetProduct(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
    }

    public void setTag (AddRequestTag tag) {
        mTag = tag;
    }

    public void setMerchantId(String merchantId) {
        mMerchantId = merchantId;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    public void doGetProduct() {

        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // mRequestTime is set first in this callback because doSign reads the field, not a
                // parameter.
                mRequestTime = time;

                NewApiBaseV1 api = new NewApiBaseV1("ListInAppProducts", new JSONConverter() {

                    @Override
                    public Class getTypeClass(JSONObject json) {
                        return super.getTypeClass(json);
                    }
                }, mAct, mTag);

                ParaItem pClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem pClientType = ParaItem.buildItem("client_type", "G");
                ParaItem pRequestTime = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem pData = ParaItem.buildItem("data", EncriptData(true));
                // The sign hashes the unencoded cipher text together with the time set above; the
                // data field carries the URL-encoded form.
                ParaItem pSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem pToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                // The merchant and app ids are read from the NativeVegaID singleton when the
                // callback runs.
                ParaItem pMerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                ParaItem pAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem pMode = ParaItem.buildItem("mode", "client");

                api.setNeedCache(false)
                        .setRequestMethod(Request.Method.POST)
                        .setPara(RequestUtil.buildPara(pClientKey, pRequestTime, pData, pSign, pToken, pMode, pMerchantId, pAppId, pClientType));
                // mListener is read when the callback runs, so a listener set after doGetProduct
                // but before the time arrives is still the one used.
                api.loadObject(mListener);
            }
        });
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
