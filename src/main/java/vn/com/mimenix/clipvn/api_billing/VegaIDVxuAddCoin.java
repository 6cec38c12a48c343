/*
 * Spends the account's vxu balance on a game purchase and reports the outcome to the host app. The
 * constructor picks the billing base URL by service type and stores the amount, game name and
 * salt. doXvuAddCoin waits for a request time, builds a POST with encrypted data and an MD5
 * signature that both use that time, and sends it. The listener logs analytics, and on success or
 * error -1 it fetches the balance, updates the shared account total, notifies the payment listener
 * and closes the activity. On -103 it instead hands the same inputs to VegaIDRefreshToken, which
 * can repeat the purchase.
 */
package vn.com.mimenix.clipvn.api_billing;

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
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Every input is given once in the constructor; the class has no setters.
 */
public class VegaIDVxuAddCoin implements ConstantAPI {
    private String mVxu;
    private String mGName;
    private String mSalt;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mRequestTime;

    public VegaIDVxuAddCoin(NativeActivityBase activity, AddRequestTag tag, String vxu, String gName, String salt) {
        // ZENID service type uses the ZenID billing URL, and every other type uses the default
        // billing URL. Both write the static base URL shared by all later requests.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        else ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = activity;
        mTag = tag;
        mVxu = vxu;
        mGName = gName;
        // Only enters the signature and the refresh-token retry, not the request parameters.
        mSalt = salt;
    }

    /**
     * As with the card top-up, the signature depends on the time delivered to the callback, so the
     * whole request is built there.
     */
    public void doXvuAddCoin(){
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Must be set before doSign below, which reads it.
                mRequestTime = time;
                NewApiBaseV1 doXvuAddPackage = new NewApiBaseV1("vxu_addcoin", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject obj) {

                        return super.getTypeClass(obj);
                    }
                }, mAct, mTag);

                ParaItem mClientKey = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
                ParaItem mRequestTime_ = ParaItem.buildItem("request_time", mRequestTime);
                // URL-encoded ciphertext goes in "data", while the signature covers the raw
                // ciphertext from EncriptData(false).
                ParaItem mData = ParaItem.buildItem("data", EncriptData(true));
                ParaItem mSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem mAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem mServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                // "ext_game" is read from the singleton, while mGName is used only in the
                // encrypted data and the refresh retry.
                ParaItem mGName_ = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
                ParaItem mRoleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem mRoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem mPartnerId_ = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem mRefcode_ = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem mDeviceID = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem mAppid = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem mMerchantId_ = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                ParaItem mMode = ParaItem.buildItem("mode", "client");
                doXvuAddPackage
                        .setNeedCache(false)
                        .setRequestMethod(Request.Method.POST)
                        .setPara(RequestUtil.buildPara(mClientKey, mRequestTime_, mData, mSign, mAccessToken, mPartnerId_, mRefcode_, mDeviceID, mMerchantId_, mGName_, mMode, mServerId, mRoleId, mRoleName, mAppid));
                doXvuAddPackage.loadObject(listener);
            }
        });
    }

    /**
     * Every path reports to analytics as well as to the user; the Firebase codes differ, with 61
     * for errors and 62 for success.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String errorMessage) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, errorMessage);
            GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", errorMessage);
            mAct.setLogEventFirebase("61", "VXU-ADD-COIN-ERROR", "BILLING");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject res, VegaJsonV1 resSrc) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("62", "VXU-ADD-COIN-SUCCESS", "BILLING");
                GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "SUCCESS", resSrc.message);
                // The purchase result is reported only after the balance call returns, so the
                // host's listener gets the updated total.
                getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                    @Override
                    public void onResult(int amount) {
                        // Subtracts the amount reported by getBalance from the singleton's
                        // mTotal_Pay before reporting it. The listener gets code 0, the server
                        // message, VXU and the new total. If the message cannot be parsed, the
                        // JSONException skips both onPayment and finish.
                        NativeVegaID.getInstance().mAccount.mTotal_Pay -= amount;
                        try {
                            if(NativeVegaID.getInstance().mPaymentListener != null) {
                                NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(resSrc.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                            }
                            mAct.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                mAct.setLogEventFirebase("61", "VXU-ADD-COIN-ERROR", "BILLING");
                GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", resSrc.message);
                // Error -1 still fetches the balance and notifies the listener with code -1.
                // Because -1 is neither -102 nor -103, it also falls through to the toast branch
                // below, so the user sees the message as well.
                if(resSrc.error == -1){
                    getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                        @Override
                        public void onResult(int amount) {
                            NativeVegaID.getInstance().mAccount.mTotal_Pay -= amount;
                            try {
                                if(NativeVegaID.getInstance().mPaymentListener != null) {
                                    NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(resSrc.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                }
                                mAct.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // -102 records the access-token error on the activity; no refresh is attempted.
                if (resSrc.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (resSrc.error == -103) {
                    // A null tag is passed, and the "vxu add coin" flag tells the refresh flow
                    // which request to repeat with the same amount, game name and salt.
                    VegaIDRefreshToken api = new VegaIDRefreshToken(mAct, null, mVxu, mGName, mSalt, "vxu add coin");
                    api.doRefreshToken();
                } else {
                    try {
                        // The toast text comes from the "message" key of the serialized response;
                        // without it, nothing is shown.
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
     * Same MD5 over "key|data|salt|localIP|time|secret" as the card flow, so signing must happen
     * after mRequestTime is set.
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
     * Unlike the card flow, the plaintext also includes the game name:
     * "key|amount|gameName|localIP|secret", triple-DES encrypted with CLIENT_SECRET. With true the
     * result is URL-encoded for sending; with false it stays raw for signing.
     */
    private String EncriptData(boolean islassSign) {
        String mData_ = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                mVxu + "|" +
                mGName + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                NativeVegaID.CLIENT_SECRET;
        String data;
        if (islassSign)
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, mData_));
        else data = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, mData_);
        return data;
    }
}
