/*
 * Sends a scratch-card top-up to the "card_addcoin" billing endpoint and applies the result to the
 * shared NativeVegaID state. The constructor sets the global billing base URL and stores the card
 * fields. doAddPackage waits for a time value from SDKUtils.setOnTime, then posts a triple-DES
 * encrypted payload and an MD5 signature that uses that time. On success, and also on error -1, a
 * ZenID service adds the converted amount to mZenAmount locally, while other services refresh the
 * balance and call the payment listener with code 0. Every outcome is also logged to Firebase and
 * GaUtil.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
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
 * API nạp xu = thẻ
 */
public class VegaIDCardAddCoin implements ConstantAPI {
    /**
     * mRequestTime is set in the setOnTime callback, before the signature is computed, because
     * doSign includes it. mSalt is used only in the signature.
     */
    private String mRequestTime, mCardCode, mCardSerial, mCardType, mSalt;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * Shared by every response. Each path hides the progress dialog first and logs to both
     * Firebase and GaUtil.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);

            GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", message);
            mAct.setLogEventFirebase("57", "CARD-ADD-COIN-ERROR",
                    "BILLING");

        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, final VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("58", "CARD-ADD-COIN-SUCCESS",
                        "BILLING");

                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "SUCCESS", response.message);

                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    // Adds the credit without a server call. With mZenAmount "10.0", data "20000"
                    // and mRateRecharge 100, the sum is 10.0 + 200.0, stored as "210.0". Both
                    // strings must parse as doubles.
                    double ZenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + Double.parseDouble(response.data) / NativeVegaID.getInstance().mRateRecharge;
                    NativeVegaID.getInstance().mZenAmount = ZenAmount + "";
                    mAct.finish();
                } else {
                    // Outside ZenID, the balance is fetched again so that the payment listener
                    // receives the server-side total.
                    getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                        @Override
                        public void onResult(int money) {
                            NativeVegaID.getInstance().mAccount.mTotal_Pay = money;


                            try {
                                // Code 0 tells the listener the top-up succeeded. If the response
                                // JSON has no "message" key, the exception is printed and the
                                // activity is not finished.
                                NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD,
                                        NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                mAct.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


            } else {
                mAct.setLogEventFirebase("57", "CARD-ADD-COIN-ERROR",
                        "BILLING");

                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", response.message);

                // Error -1 gets the same credit handling as a success, including code 0 to the
                // payment listener, even though it has already been logged as an error.
                if (response.error == -1) {

                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        double ZenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + Double.parseDouble(response.data) / NativeVegaID.getInstance().mRateRecharge;
                        NativeVegaID.getInstance().mZenAmount = ZenAmount + "";
                        mAct.finish();
                    } else {
                        getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                            @Override
                            public void onResult(int money) {
                                NativeVegaID.getInstance().mAccount.mTotal_Pay = money;


                                try {
                                    NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD,
                                            NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                    // If no activity is attached when the balance callback runs,
                                    // the process is ended.
                                    if (mAct != null)
                                        mAct.finish();
                                    else
                                        System.exit(0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                }
                // This chain is separate from the -1 check, so a -1 response also reaches the
                // final branch below and shows the server message as a toast.
                if (response.error == -102) {

                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    // Error -103 shows the R.string.phienlamviechethan text and stores -102 in
                    // isError, the same value as the access-token case.
                    mAct.isError = -102;
                } else {

                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    /**
     * Overwrites the process-wide ApplicationBase.baseUrl at construction, which affects any
     * request created afterwards.
     */
    public VegaIDCardAddCoin(NativeActivityBase act, AddRequestTag tag, String cardCode, String cardSerial, String cardType, String salt) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mTag = tag;
        mCardCode = cardCode;
        mCardSerial = cardSerial;
        mCardType = cardType;
        mSalt = salt;

    }

    public void doAddPackage() {
        // Tags the pending operation with the same refresh type as the package-card flow.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;

        // Nothing is sent until the time callback fires, since request_time and the signature
        // depend on it.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                NewApiBaseV1 doAddPackage = new NewApiBaseV1("card_addcoin", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject obj) {
                        return super.getTypeClass(obj);
                    }
                }, mAct, mTag);

                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                // The form field gets the URL-encoded ciphertext and the signature gets the raw
                // one, so the encryption runs twice and must be deterministic for the two to
                // agree.
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                // Unlike the package-card request, every service type sends ServerId, AppId,
                // ext_game and mode "client" here.
                ParaItem serverID = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem extGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
                ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem partnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem deviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem MerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                ParaItem mode = ParaItem.buildItem("mode", "client");
                doAddPackage.setNeedCache(false).setRequestMethod(Request.Method.POST)
                        .setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partnerId, refcode, deviceId, extGame, mode, MerchantId, serverID, roleId, roleName, appID));


                // The result arrives asynchronously in the listener field.
                doAddPackage.loadObject(listener);
            }
        });


    }

    /**
     * Builds a 7-field plaintext: key|cardCode|cardSerial|cardType|mPlayer|ip|secret. The card
     * values sit in the orderId, paymentChannel and paymentChannelOrigin slots, and no amount is
     * sent.
     */
    private String EncriptData(boolean isEncode) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String orderId = mCardCode;
        String paymentChannel = mCardSerial;
        String paymentChannelOrigin = mCardType;
        String ZoneName = NativeVegaID.getInstance().mPlayer;
        String ipAddress = VegaUtil.getLocalIpAddress();
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        String data = CLIENT_KEY + "|" + orderId + "|"
                + paymentChannel + "|" + paymentChannelOrigin + "|"
                + ZoneName + "|" + ipAddress + "|" + CLIENT_SECRET;


        if (isEncode) {

            // The one-argument URLEncoder.encode uses the platform default charset to escape the
            // ciphertext for the form body.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {

            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    /**
     * Returns the MD5 of key|ciphertext|salt|ip|time|secret, with the same layout as the
     * package-card signature, so the salt passed to the constructor and the current request time
     * both affect the checksum.
     */
    private String doSign(String data) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String salt = mSalt;
        String ip = VegaUtil.getLocalIpAddress();
        String time = mRequestTime;
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;

        String mInput = CLIENT_KEY + "|" + data + "|" + salt + "|" + ip + "|" + time + "|" + CLIENT_SECRET;
        String checkSum = VegaUtil.MD5(mInput);


        return checkSum;

    }
}
