/*
 * Builds and sends a signed POST to the "MomoPurchaseVxuInit" API to start a purchase for one
 * amount, and hands the response to the listener. Callers set the tag, amount, salt and listener,
 * then call doPurchase. doPurchase waits for SDKUtils.setOnTime to supply a request time before it
 * assembles any parameter. The amount is triple-DES encrypted into the data field. The sign field
 * is an MD5 over that ciphertext plus salt, local IP, request time and client secret.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDMomoRechargeVxuInit implements ConstantAPI {

    private String mSalt;
    private String mAmount;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private LoadObjectListenerV1 mListener;
    private String mRequestTime;


    public VegaIDMomoRechargeVxuInit(NativeActivityBase pAct) {
        // Writes the shared static base URL at construction, so the billing host is set before
        // doPurchase builds its request; anything else reading ApplicationBase.baseUrl afterwards
        // sees this value.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = pAct;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }


    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }


    public void setListener(LoadObjectListenerV1 mListener) {
        this.mListener = mListener;
    }


    /**
     * The setters must run first, because the callback reads mAmount, mSalt, mTag and mListener
     * when the time arrives, not when doPurchase is called.
     */
    public void doPurchase() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                // Stored before anything else because doSign reads mRequestTime; the same string
                // is sent as request_time, so the signed time and the sent time match.
                mRequestTime = result;
                NewApiBaseV1 api = new NewApiBaseV1(
                        "MomoPurchaseVxuInit", null, mAct, mTag);
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                // The signature covers the raw ciphertext, while data carries its URL-encoded
                // form; EncriptData runs once per field and each run reads the local IP again.
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem server_id = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem merchanr_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

                api.setNeedCache(false).
                        setRequestMethod(Request.Method.POST).
                        setPara(RequestUtil.buildPara(data, server_id, sign, client_key, access_token,refcode, request_time, roleId, roleName, partner_id, device_id,app_id, merchanr_id)).
                        loadObject(mListener);
            }
        });
    }


    /**
     * Pipe-joins client key, amount, local IP and client secret, e.g. amount "50000" gives
     * key|50000|ip|secret, and triple-DES encrypts it with the client secret as key; encode=true
     * also URL-encodes the result for use as a form value. A null amount is concatenated as the
     * text "null".
     */
    private String EncriptData(boolean encode) {
        String enStr = NativeVegaID.getInstance().CLIENT_KEY + "|" + mAmount + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String res = "";
        if (encode) {
            res = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, enStr));
        } else {
            res = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, enStr);
        }
        return res;
    }


    private String doSign(String data) {
        // Field order is part of the contract: the MD5 covers key|data|salt|ip|time|secret, and if
        // setSalt was never called the salt slot holds the text "null".
        String orgStr = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String signStr = VegaUtil.MD5(orgStr);
        return signStr;
    }

}
