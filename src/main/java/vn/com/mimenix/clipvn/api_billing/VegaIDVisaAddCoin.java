/*
 * Sends a Visa coin top-up request to the billing server and opens the returned payment page in a
 * webview. The constructor points the shared ApplicationBase.baseUrl at the ZenID or default
 * billing host and stores the amount, card, gname and salt. doVisaAddPackage first asks SDKUtils
 * for the server time. Only when that time arrives does it build the POST parameters from the
 * NativeVegaID singleton, a Triple-DES payload and an MD5 signature. The reply goes to the
 * listener field, which shows the payment screen, closes the activity on a token error, starts a
 * token refresh, or shows the server message.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;
import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentPaymentWebview;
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
 * Product id, type and name for the payload are read from NativeVegaID, not from this class's
 * fields.
 */
public class VegaIDVisaAddCoin implements ConstantAPI {

    private String mVisa;
    private String mGName;
    private String mSalt;
    private String mRequestTime;
    private AddRequestTag mTag;
    private String mProductID;
    private String mProductName;
    private NativeActivityBase mAct;
    private String mProductType;
    private String mAmount;

    public VegaIDVisaAddCoin(NativeActivityBase activity, AddRequestTag mTag, String amount, String visa,
                             String gname, String salt)
    {
        // ApplicationBase.baseUrl is static, so setting it here changes the host for any later
        // request that reads it, not only this one.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = activity;
        this.mTag =mTag;
        this.mAmount = amount;
        this.mVisa = visa;
        this.mGName = gname;
        this.mSalt = salt;
    }

    public void doVisaAddPackage()
    {
        // Marks the running flow as VGSDK_EXP_VXU_COIN on the shared singleton before any network
        // call starts.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // The request time from the server is part of the signature
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String response) {
                // mRequestTime must be stored before the parameters are built, because doSign
                // folds it into the signature and the same value is sent as request_time.
                mRequestTime = response;

                // The anonymous converter only defers to the default JSONConverter behaviour.
                NewApiBaseV1 mObjectBase = new NewApiBaseV1("visa_addpackage", new JSONConverter(){
                    @Override
                    public Class getTypeClass(JSONObject json) {
                        return super.getTypeClass(json);
                    }
                }, mAct, mTag);
                ParaItem client_key = ParaItem.buildItem("client_key",NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time",mRequestTime);
                // EncriptData runs twice: the URL-encoded ciphertext goes into the data parameter,
                // while the raw ciphertext is what doSign hashes.
                ParaItem data = ParaItem.buildItem("data",EncriptData(true));
                ParaItem sign = ParaItem.buildItem("sign",doSign(EncriptData(false)));
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem server_id = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem ext_game = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
                ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);

                ParaItem merchanr_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                // mode is always "client" for this request.
                ParaItem mode = ParaItem.buildItem("mode", "client");
                // Caching is turned off, so each top-up goes to the server with POST and the
                // listener handles the reply.
                mObjectBase.setNeedCache(false).setRequestMethod(Request.Method.POST)
                        .setPara(RequestUtil.buildPara(client_key, request_time, mode, data, sign, access_token,
                        partner_id, refcode, device_id, merchanr_id, ext_game, server_id, roleId, roleName, app_id));
                mObjectBase.loadObject(listener);
            }
        });
    }


    // Triple-DES encrypted payload, URL-encoded when sent as a parameter
    private String EncriptData(boolean isUTF8){
        String temp = null;


        // Fields are joined with "|" in a fixed order: client key, product id, type, name, amount,
        // card, gname, local IP and client secret. For amount 50000 and card V this gives
        // "...|50000|V|...". Any change in order or separator changes both the ciphertext and the
        // signature.
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + NativeVegaID.getInstance().mProductId + "|"
                + NativeVegaID.getInstance().mProductType + "|"
                + NativeVegaID.getInstance().mProductName + "|"
                + mAmount + "|"
                + mVisa + "|"
                + mGName + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                +  NativeVegaID.getInstance().CLIENT_SECRET;
        // The one-argument URLEncoder.encode uses the platform default charset.
        if(isUTF8){
            temp = URLEncoder.encode( VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,data));
        }else{
            temp =  VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
        return temp;
    }

    private String doSign(String data){
        // Joins client key, raw ciphertext, salt, local IP, server request time and client secret
        // with "|", then hashes the result with MD5. The local IP is read here and in each
        // EncriptData call, so the signature only matches the sent data if every read returns the
        // same address.
        String signstr = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + data + "|"
                + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(signstr);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String error) {
            // The progress dialog is hidden on every outcome, error or finish.
            mAct.hideProgressDialog();
            mAct.showToast(error);

        }

        @Override
        public void onFinish(boolean isChache, VegaObject obj, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            // When the flag is true, json.data is taken as the payment page URL and opened in
            // VegaIDFragmentPaymentWebview, together with the Visa payment way and the amount.
            if (isChache) {

                Bundle bundle = new Bundle();
                bundle.putString("url payment", json.data);
                bundle.putString("ph\u01b0\u01a1ng th\u1ee9c thanh to\u00e1n qua webview",
                        SDKHelper.VegaIDPaymentWay.VISA.toString());
                bundle.putString("amount", mAmount);
                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);


            } else {
                // -102 means an access-token error: the user sees the string resource and the
                // activity is finished, which ends the flow.
                if (json.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.finish();
                }else if (json.error == -103) {
                    VegaIDRefreshToken gt = new VegaIDRefreshToken(mAct, null, mProductID,
                            mProductType, mProductName, mAmount, mVisa, mGName, mSalt,
                            "inapp://?action=visa_addpackage", null);
                    gt.doRefreshToken();
                }else{
                    // For any other code, the response's "message" field is shown. If that field
                    // cannot be parsed, only the stack trace is printed and the user sees nothing.
                    try {
                        mAct.showToast(new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    };

}
