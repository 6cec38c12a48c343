/*
 * Sends a signed POST to the "rechargemobileinit" API to start a mobile recharge for one item ID,
 * and passes the result to the callback. The constructor chooses the ZenID or default billing host
 * from the service type held by NativeVegaID, and it also takes the activity, tag, item and
 * callback. Call setSalt before doRechargeMobileInit so the signature includes a real salt. The
 * request is built only after SDKUtils.setOnTime reports a request time, which feeds both the
 * request_time field and the signature. Item ID and player are triple-DES encrypted into data, and
 * sign is an MD5 over that ciphertext with salt, IP, time and secret.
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

public class VegaIDRechargeMobileInit implements ConstantAPI {

    private String mItemID;
    private String mSalt;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private LoadObjectListenerV1 mCallback;
    private String mRequestTime;


    public VegaIDRechargeMobileInit(NativeActivityBase pAct, AddRequestTag pTag, String pItemID, LoadObjectListenerV1 pCallback) {
        // The service type is read once here; ApplicationBase.baseUrl is a shared static, so the
        // chosen host also stays in place for whatever reads it next, and changing the type later
        // does not re-route this object.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
        {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        }
        else
        {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = pAct;
        mTag = pTag;
        mItemID = pItemID;
        mCallback = pCallback;
    }


    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }


    /**
     * Everything below runs inside the time callback, so fields set after this call but before the
     * callback fires are still picked up.
     */
    public void doRechargeMobileInit() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                // Assigned first because doSign, called a few lines below, reads mRequestTime.
                mRequestTime = result;
                NewApiBaseV1 api = new NewApiBaseV1(
                        "rechargemobileinit", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject pJson) {
                        return super.getTypeClass(pJson);
                    }
                }, mAct, mTag);
                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                // Signs the raw ciphertext rather than the URL-encoded form sent in data; the
                // player read inside EncriptData is the same NativeVegaID value sent in clear as
                // player.
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem player = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
                ParaItem server_id = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem merchanr_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                ParaItem pay_code = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mPaycode);
                ParaItem mode = ParaItem.buildItem("mode", "client");


                api.setNeedCache(false).
                        setRequestMethod(Request.Method.POST).
                        setPara(RequestUtil.buildPara(client_key,mode, request_time, data, sign, access_token,partner_id,refcode,pay_code,device_id,merchanr_id,server_id,roleId,roleName,app_id,player));
                // Sends the request; the outcome reaches the callback passed to the constructor.
                api.loadObject(mCallback);
            }
        });
    }


    /**
     * Plaintext is key|itemID|player|ip|secret; for example item "P10" and player "u1" give
     * key|P10|u1|ip|secret, encrypted with the client secret as key. Only the encode=true form is
     * URL-encoded.
     */
    private String EncriptData(boolean encode) {
        String enStr = NativeVegaID.getInstance().CLIENT_KEY + "|" + mItemID + "|" + NativeVegaID.getInstance().mPlayer + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String res = "";
        if (encode) {
            res = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, enStr));
        } else {
            res = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, enStr);
        }
        return res;
    }


    private String doSign(String data) {
        // Same layout as the Momo request: key|data|salt|ip|time|secret hashed with MD5, where
        // time is the value stored by the setOnTime callback and a missing salt becomes the text
        // "null".
        String orgStr = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String signStr = VegaUtil.MD5(orgStr);
        return signStr;
    }

}
