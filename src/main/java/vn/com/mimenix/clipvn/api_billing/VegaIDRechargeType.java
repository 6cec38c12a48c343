/*
 * Fetches the list of recharge types from the "listrechargetype" billing API with a signed POST.
 * The constructor chooses the ZenID or default billing host. setTag and setListener must be called
 * before doGetRechargeType, which waits for SDKUtils.setOnTime to supply the request time before
 * it builds parameters. Only the client key, local IP and secret are encrypted into data. The MD5
 * sign covers that ciphertext with IP, time and secret, and has no salt.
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

public class VegaIDRechargeType implements ConstantAPI {

    private NativeActivityBase mAct;
    private LoadObjectListenerV1 mListener;
    private AddRequestTag mTag;
    private String mRequestTime;
    private String mAppId;
    private String mMerchantID;


    public VegaIDRechargeType(NativeActivityBase pAct) {
        // The ZenID service type switches to its own billing host; every other type uses the
        // default one, written into the shared static baseUrl.
        if (NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl=SDKUtils.getUrlBillingZenID();
        }else{
            ApplicationBase.baseUrl=SDKUtils.getUrlBilling();
        }
        mAct = pAct;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setListener(LoadObjectListenerV1 mListener) {
        this.mListener = mListener;
    }

    /**
     * The listener and tag are read inside the callback, so they must be set by the time the
     * request time arrives.
     */
    public void doGetRechargeType() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                // Stored before doSign runs, since the signature embeds it and the same string is
                // sent as request_time.
                mRequestTime = result;
                NewApiBaseV1 api = new NewApiBaseV1(
                        "listrechargetype", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject pJson) {
                        return super.getTypeClass(pJson);
                    }
                }, mAct, mTag);
                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                // Merchant and app IDs are read from NativeVegaID at send time.
                ParaItem merchantID = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                // Hashes the raw ciphertext from a second EncriptData call, while data holds the
                // URL-encoded one.
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);

                ParaItem build_number = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
                ParaItem build_version = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);
                ParaItem mode = ParaItem.buildItem("mode", "client");


                api.setNeedCache(false).
                        setRequestMethod(Request.Method.POST).
                        setPara(RequestUtil.buildPara( client_key,mode,merchantID,appID,request_time, data,sign, access_token,build_number,build_version));
                api.loadObject(mListener);
            }
        });
    }


    /**
     * Plaintext is key|ip|secret, so the ciphertext varies only with the key, the secret and the
     * local IP; encode=true URL-encodes it for the data field.
     */
    private String EncriptData(boolean encode) {
        String enStr = NativeVegaID.getInstance().CLIENT_KEY +"|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String res = "";
        if (encode) {
            res = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, enStr));
        } else {
            res = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, enStr);
        }
        return res;
    }


    private String doSign(String data) {
        // No salt slot here: the MD5 covers key|data|ip|time|secret, and an unset request time
        // would appear as the text "null".
        String orgStr = NativeVegaID.getInstance().CLIENT_KEY + "|" + data  + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String signStr = VegaUtil.MD5(orgStr);
        return signStr;
    }

}
