/*
 * Sends a scratch-card payment to the "card_addpackage" billing endpoint and routes the server's
 * answer back into the shared NativeVegaID state and the hosting activity. The constructor points
 * the global base URL at the billing host and stores the card fields, and doAddPackage then waits
 * for a time value from SDKUtils.setOnTime before it builds the POST. The card data is joined with
 * "|", triple-DES encrypted with CLIENT_SECRET, and signed with an MD5 checksum over the
 * ciphertext, salt, IP and request time. The listener logs each outcome. On success or error -1 it
 * refreshes the balance before calling the payment listener, and on -51 it starts a
 * VegaIDSaltLogin coin flow.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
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
 * API thêm gói bằng thẻ cào
 */
public class VegaIDAddPackageCard implements ConstantAPI {
    /**
     * Set only inside the setOnTime callback, before doSign runs, because the signature and the
     * Facebook payment event both use it; it stays null until the first time callback fires.
     */
    private String mRequestTime;
    private NativeActivityBase mAct;
    /**
     * mAmount appears twice in the encrypted payload, as amount and as total. mSalt is never
     * encrypted; it only feeds the MD5 signature.
     */
    private String mAmount, mCardCode, mCardSerial, mCardType, mSalt;
    private AddRequestTag mTag;
    /**
     * One listener instance serves every response, and each path hides the progress dialog before
     * it does anything else.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            // Transport-level failures have no server error code, so they are shown under -404.
            mAct.showToastError(-404, message);
            mAct.setLogEventFirebase("55", "PACKAGE-CARD-ERROR",
                    "BILLING");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, final VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("56", "PACKAGE-CARD-SUCCESS",
                        "BILLING");
                // Reports the purchase with the same request_time that was signed and the raw
                // amount string passed to the constructor.
                SDKHelper.logEventFacebookPayment("inapp://?action=card_addpackage", mRequestTime,
                        mAmount);

                // The payment listener is called only after the balance call returns, so it
                // receives the refreshed mTotal_Pay and not the old one.
                getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                    @Override
                    public void onResult(int money) {
                        NativeVegaID.getInstance().mAccount.mTotal_Pay = money;
                        try {
                            // Result code 0 means success. The message is parsed again from the
                            // response's string form; if that JSON has no "message" key, the
                            // exception is only printed and the activity stays open.
                            NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD,
                                    NativeVegaID.getInstance().mAccount.mTotal_Pay);
                            mAct.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                // For error -51, a coin top-up through VegaIDSaltLogin is started, but only when
                // Utils.isClip holds; otherwise nothing happens beyond hiding the dialog.
                if (response.error == -51) {
                    if (Utils.isClip(mAct)) {
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDSaltLogin doAddcoin = new VegaIDSaltLogin(mAct);
                                String phone = NativeVegaID.getInstance().mAccount.mName;
                                // response.data must parse as an int. Integer division truncates,
                                // so data "50500" with mRateRecharge 100 gives "505".
                                String add = (Integer.parseInt(response.data) / NativeVegaID.getInstance().mRateRecharge) + "";
                                doAddcoin.setAccount(phone);
                                doAddcoin.setVxu(add + "");
                                doAddcoin.setScreen(7);
                                doAddcoin.setTime(time);
                                // getSalt hands control to VegaIDSaltLogin; this class takes no
                                // further part in that flow.
                                doAddcoin.getSalt();
                            }
                        });
                    }
                } else if (response.error == -1) {
                    // Error -1 is logged under the same success event ID as a full success, but it
                    // is reported to the payment listener with code -1.
                    mAct.setLogEventFirebase("56", "PACKAGE-CARD-SUCCESS",
                            "BILLING");


                    getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                        @Override
                        public void onResult(int money) {
                            NativeVegaID.getInstance().mAccount.mTotal_Pay = money;
                            try {
                                NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD,
                                        NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                mAct.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (response.error == -102) {
                    mAct.setLogEventFirebase("55", "PACKAGE-CARD-ERROR",
                            "BILLING");
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    // The activity keeps this code in isError so that later logic can react to the
                    // rejected access token.
                    mAct.isError = -102;
                } else {
                    mAct.setLogEventFirebase("55", "PACKAGE-CARD-ERROR",
                            "BILLING");
                    // Error -103 shows the R.string.phienlamviechethan text and sets isError to
                    // -102, the same value as the access-token case.
                    if (response.error==-103){
                        mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                        mAct.isError = -102;
                    }else {
                        try {
                            // Any other error code is shown with the server's own message; a
                            // response without "message" shows nothing.
                            mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    };

    /**
     * Writes the process-wide ApplicationBase.baseUrl, so every request created after this
     * constructor, not only this one, targets the ZenID or the default billing host.
     */
    public VegaIDAddPackageCard(NativeActivityBase act, AddRequestTag tag, String amount, String cardCode, String cardSerial, String cardType, String salt) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();

        else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mTag = tag;
        mAmount = amount;
        mCardCode = cardCode;
        mCardSerial = cardSerial;
        mCardType = cardType;
        mSalt = salt;

    }

    public void doAddPackage() {
        // Records the token-refresh type on the singleton before the request, presumably so that a
        // token refresh triggered by this call knows which flow it belongs to.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // The request is built inside the callback because request_time and the signature both
        // need the time value.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                // The converter override only delegates to the base class, so parsing is the same
                // as the default.
                NewApiBaseV1 doAddPackage = new NewApiBaseV1("card_addpackage", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject obj) {
                        return super.getTypeClass(obj);
                    }
                }, mAct, mTag);

                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                // data carries the URL-encoded ciphertext, but sign is computed over the raw
                // ciphertext. The encryption therefore runs twice and must give the same output
                // both times for the signature to match.
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem partnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem deviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem mode = ParaItem.buildItem("mode", "client");
                ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);


                // All service types other than VEGAID send ServerId and AppId and leave out mode.
                // VEGAID sends mode "client" and leaves out both IDs.
                if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
                    ParaItem serverID = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                    ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);


                    doAddPackage.setNeedCache(false).setRequestMethod(Request.Method.POST)
                            .setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partnerId, refcode, deviceId, MerchanrId, serverID, roleId, roleName, appID));
                } else {
                    doAddPackage.setNeedCache(false).setRequestMethod(Request.Method.POST)
                            .setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, partnerId, refcode, deviceId, MerchanrId, mode, roleId, roleName));
                }


                // The result arrives asynchronously in the listener field declared above.
                doAddPackage.loadObject(listener);
            }
        });


    }

    /**
     * Builds an 11-field plaintext in a fixed order:
     * key|productId|productType|productName|amount|cardCode|cardSerial|cardType|amount|ip|secret.
     * The card code, serial and type sit in the orderId, paymentChannel and paymentChannelOrigin
     * slots.
     */
    private String EncriptData(boolean isEncode) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String productId = NativeVegaID.getInstance().mProductId;
        String productType = NativeVegaID.getInstance().mProductType;
        String productName = NativeVegaID.getInstance().mProductName;
        String amount = mAmount;
        String orderId = mCardCode;
        String paymentChannel = mCardSerial;
        String paymentChannelOrigin = mCardType;
        String total = mAmount;
        String ipAddress = VegaUtil.getLocalIpAddress();
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        String data = CLIENT_KEY + "|" + productId + "|" + productType + "|" + productName + "|" + amount + "|" + orderId + "|"
                + paymentChannel + "|" + paymentChannelOrigin + "|"
                + total + "|" + ipAddress + "|" + CLIENT_SECRET;


        if (isEncode) {

            // The one-argument URLEncoder.encode uses the platform default charset. It escapes
            // characters such as "+", "/" and "=" so the ciphertext survives form encoding.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {

            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    /**
     * Returns the MD5 of key|data|salt|ip|time|secret. For example, data "abc", salt "s1" and time
     * "t1" give MD5("K|abc|s1|<ip>|t1|S"), so mRequestTime must already be set when this runs.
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
