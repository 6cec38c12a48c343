/*
 * Sends a card (visa) top-up request to the billing server and, on success, opens an in-app web
 * payment screen. The constructor points the shared ApplicationBase.baseUrl at the billing URL,
 * and the caller fills the fields through the setters before calling doRecharge. doRecharge first
 * waits for a request time from SDKUtils.setOnTime, then builds a POST whose encrypted data and
 * MD5 signature both use that time and mSalt, and sends it with the listener below. Most request
 * fields come from the NativeVegaID singleton; the values given to the setters feed the signature,
 * the amount passed to the payment screen, and the token-refresh retry on error -103.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;
import android.util.Log;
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
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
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

public class VegaIDVisaAddVxu implements ConstantAPI{
    /**
     * Amount placed inside the encrypted data, passed to the payment screen as "amount", and
     * handed to the refresh-token retry.
     */
    private String mVxu;
    /**
     * Only enters the signature string and the refresh-token retry; it is never sent as its own
     * parameter.
     */
    private String mSalt;
    private String mPartnerId;
    private String mRefcode;
    private String mMerchantId;
    private String mServerId;
    private String mRoleId;
    private String mRoleName;
    private String mAppId;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * Written in the time callback before EncriptData and doSign run, because doSign puts it into
     * the signature; signing before the callback would use null or a stale time.
     */
    private String mRequestTime;

    /**
     * ApplicationBase.baseUrl is a static shared by every request, so building another API object
     * with a different base URL after this one redirects the pending request too.
     */
    public VegaIDVisaAddVxu(NativeActivityBase activity) {
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = activity;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setVxu(String vxu) {
        mVxu = vxu;
    }

    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void setPartnerId(String partnerId) {
        mPartnerId = partnerId;
    }

    public void setRefcode(String refcode) {
        mRefcode =refcode;
    }

    public void setMerchantId(String mMerchantId) {
        this.mMerchantId = mMerchantId;
    }

    public void setServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public void setRole(String id, String name) {
        this.mRoleId = id;
        this.mRoleName = name;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    /**
     * The request cannot be built synchronously, because the signature needs the time delivered by
     * SDKUtils.setOnTime; everything is therefore built inside the callback.
     */
    public void doRecharge(){
        // Marks the singleton so a later token refresh knows which kind of payment flow expired.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                NewApiBaseV1 doATMAddPackage = new NewApiBaseV1("visa_addvxu", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject obj) {

                        return super.getTypeClass(obj);
                    }
                }, mAct, mTag);

                ParaItem mClientKey = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
                ParaItem mRequestTime_ = ParaItem.buildItem("request_time", mRequestTime);
                // "data" carries the URL-encoded ciphertext, while the signature is computed over
                // the raw ciphertext (EncriptData(false)); the server must decode before checking
                // the sign.
                ParaItem mData = ParaItem.buildItem("data", EncriptData(true));
                ParaItem mSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem mAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                // These values are read from the NativeVegaID singleton, not from this object's
                // setter fields, so both must be kept consistent by the caller.
                ParaItem mServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);;
                ParaItem mRoleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem mRoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem mPartnerId_ = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem mRefcode_ = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem mDeviceID = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem mAppid = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem mMerchantId_ = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                ParaItem mMode = ParaItem.buildItem("mode", "client");
                doATMAddPackage
                        .setNeedCache(false)
                        .setRequestMethod(Request.Method.POST)
                        .setPara(RequestUtil.buildPara(mClientKey, mMode, mRequestTime_, mData, mSign, mAccessToken, mPartnerId_, mRefcode_, mDeviceID, mMerchantId_, mServerId, mRoleId, mRoleName, mAppid));
                doATMAddPackage.loadObject(listener);
            }
        });
    }

    /**
     * One listener per instance handles the result; every path hides the progress dialog first.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String errorMessage) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, errorMessage);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject res, VegaJsonV1 resSrc) {
            mAct.hideProgressDialog();
            if(isSuccess) {
                try {
                    Bundle data = new Bundle();
                    // On success the response's data field is used as the URL loaded by the
                    // payment web view.
                    data.putString("url payment", resSrc.data);
                    ((VegaIDActivityBilling) mAct).setNextFragment(true);
                    data.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.VISA.toString());
                    Log.e("atm", SDKHelper.VegaIDPaymentWay.VISA.toString());
                    data.putString("amount", mVxu);
                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // -102 shows the access-token error and records it on the activity's isError
                // field; no retry is made.
                if(resSrc.error == -102){
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                }
                else if(resSrc.error == -103){
                    VegaIDRefreshToken api = new VegaIDRefreshToken(mAct);
                    api.setMerchantId(mMerchantId);
                    api.setAppId(mAppId);
                    api.setRefcode(mRefcode);
                    api.setRole(mRoleId, mRoleName);
                    api.setServerId(mServerId);
                    api.setFlag("action atm vxu");
                    api.setVxu(mVxu);
                    api.setPartnerId(mPartnerId);
                    api.setSalt(mSalt);
                    api.doRefreshToken();
                }
                else {
                    try {
                        // The message is read from resSrc serialized as JSON; if it has no
                        // "message" key, the JSONException is printed and no toast appears.
                        JSONObject m = new JSONObject(resSrc.toString());
                        String message = m.getString("message");
                        mAct.showToastError(resSrc.error, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Joins six pipe-separated parts and returns their MD5. E.g. key K, data D, salt S, IP I, time
     * T, secret C gives MD5("K|D|S|I|T|C"), so any change to salt, IP or time changes the sign.
     */
    private String doSign(String data) {
        String mSign_ = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                data + "|" +
                mSalt + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                mRequestTime + "|" +
                NativeVegaID.CLIENT_SECRET;
        return VegaUtil.MD5(mSign_);
    }

    /**
     * Builds "key|amount|localIP|secret" and triple-DES encrypts it with CLIENT_SECRET; with true
     * the result is URL-encoded for the form field, with false it is left raw for signing.
     */
    private String EncriptData(boolean islassSign) {
        String mData_ = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                mVxu + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                NativeVegaID.CLIENT_SECRET;
        String data;
        if (islassSign)
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, mData_));
        else data = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, mData_);
        return data;
    }
}
