/*
 * Sends a Google Play in-app purchase to the billing server for confirmation and passes the reply
 * to a caller-supplied listener. The caller sets the purchase data, signature, order id, product
 * id, salt, tag and listener, then calls doConfirm. That method waits for a request time from
 * SDKUtils.setOnTime before building the POST. The POST carries the raw purchase data and
 * signature, a Triple-DES encrypted order string and an MD5 signature built with that same time.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.app.Activity;
import com.android.volley.Request;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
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

public class VegaIDConfirmRechargeGoogleBilling implements ConstantAPI {

    private LoadObjectListenerV1 mListener;
    private String mPurchaseData, mPurchaseSignature, mOrderId, mProductId, mSalt, mRequestTime;
    private Activity mAct;
    private AddRequestTag mTag;


    public VegaIDConfirmRechargeGoogleBilling(Activity act) {
        // The billing host depends on the service type held by NativeVegaID: ZENID uses its own
        // billing URL and every other type uses the default one. This is chosen once, when the
        // object is constructed.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = act;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setPurchaseData(String purchaseData) {
        this.mPurchaseData = purchaseData;
    }

    public void setPurchaseSignature(String purchaseSignature) {
        this.mPurchaseSignature = purchaseSignature;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    /**
     * This class does no result handling of its own; the reply goes straight to this listener.
     */
    public void setListener(LoadObjectListenerV1 l) {
        this.mListener = l;
    }

    /**
     * The request time must come from the callback, because doSign needs mRequestTime, which is
     * set only there.
     */
    public void doConfirm() {
        NativeVegaID.getInstance().typeRefreshToken =
                TypeRefreshToken.VGSDK_EXP_VXU_COIN;

        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                NewApiBaseV1 doConfirm = new NewApiBaseV1("rechargegoogleplayconfirm", new JSONConverter(), mAct, mTag);

                // The purchase data and its store signature are sent unmodified as separate
                // parameters, next to the encrypted order fields.
                ParaItem purchase_data = ParaItem.buildItem("inapp_purchase_data", mPurchaseData);
                ParaItem purchase_signature = ParaItem.buildItem("inapp_data_signature", mPurchaseSignature);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);

                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                // As in the data parameter above, sign covers the unencoded ciphertext, while data
                // is sent URL-encoded.
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem partnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem mode = ParaItem.buildItem("mode", "client");
                // request method 1 = POST
                doConfirm.setPara(RequestUtil.buildPara(purchase_data,
                        purchase_signature,
                        request_time,
                        data,
                        sign,
                        client_key,
                        mode,
                        access_token,
                        partnerId)).setNeedCache(false)
                        .setRequestMethod(Request.Method.POST)
                        .loadObject(mListener);
            }
        });

    }

    // Triple-DES encrypts the order fields; URL-encoded when sent as a parameter
    private String EncriptData(boolean check) {

        // Five fields are joined by "|": order "A1" with product "p1" gives
        // CLIENT_KEY|A1|p1|<local ip>|CLIENT_SECRET. Unset values appear as "null".
        String orgData = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                mOrderId + "|" +
                mProductId + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;

        String data;
        if (check) {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, orgData));
        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, orgData);
        }

        return data;
    }

    private String doSign(String data) {
        // MD5 of CLIENT_KEY|<ciphertext>|salt|<local ip>|request time|CLIENT_SECRET; an unset salt
        // contributes "null".
        String strSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + this.mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(strSign);
    }

}
