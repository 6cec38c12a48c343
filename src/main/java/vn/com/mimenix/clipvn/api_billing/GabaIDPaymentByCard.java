/*
 * Buys a Gaba game product with a card given by code, serial and type. The constructor stores
 * these with the amount and salt, and points the shared static base URL at the ZenID or default
 * billing host. doAddPackage fetches a server time, then posts the encrypted card order with its
 * MD5 signature; product data and account ids come from the NativeVegaID singleton. Success and
 * code -1 go to the payment listener and close the activity, while other failures only toast. Call
 * setAppName before doAddPackage, since the AppName parameter reads it.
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
 * API thanh toán Gaba (game offline) bằng thẻ cào. The account is the device id, so no login is
 * needed; the product is the one SDKHelper.showPaymentGaba stored on NativeVegaID.
 */
public class GabaIDPaymentByCard implements ConstantAPI {
    private String mRequestTime;
    private NativeActivityBase mAct;
    private String mAmount, mCardCode, mCardSerial, mCardType, mSalt;
    private String mAppName;
    private AddRequestTag mTag;

    /**
     * Each path hides the progress dialog first, then logs one Firebase event and one GaUtil
     * event.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", message);
            mAct.setLogEventFirebase("59", "GABA-CARD-ERROR", "BILLING");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, final VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("60", "GABA-CARD-SUCCESS", "BILLING");
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "SUCCESS", response.message);
                // The purchase is also logged for Facebook with the request time and the amount
                // given to the constructor, then the payment listener gets code 0.
                SDKHelper.logEventFacebookPayment("inapp://?action=card_addgameoffline", mRequestTime, mAmount);
                onPaymentResult(0, response);
            } else {
                mAct.setLogEventFirebase("59", "GABA-CARD-ERROR", "BILLING");
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", response.message);
                // Code -1 is reported through the payment listener as a failed payment and, like
                // success, finishes the activity; the codes below only toast and keep the screen
                // open.
                if (response.error == -1) {
                    onPaymentResult(-1, response);
                } else if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    // The message field is read by re-parsing the response text; a parse failure
                    // leaves no toast.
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
     * The card values go into the encrypted payload unchanged; a null one would join as the text
     * "null".
     */
    public GabaIDPaymentByCard(NativeActivityBase act, AddRequestTag tag, String amount, String cardCode, String cardSerial, String cardType, String salt) {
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

    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * Tells the payment listener the result (the balance of an offline game is not known here, so
     * it is 0) and closes the billing screen.
     */
    private void onPaymentResult(int code, VegaJsonV1 response) {
        // With no payment listener the result is dropped, but the activity still finishes below.
        if (NativeVegaID.getInstance().mPaymentListener != null) {
            // Fallback text: if the response text is not JSON or has no message field,
            // response.message stays.
            String message = response.message;
            try {
                message = new JSONObject(response.toString()).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The payment way is always CARD and the balance argument 0.
            NativeVegaID.getInstance().mPaymentListener.onPayment(code, message, SDKHelper.VegaIDPaymentWay.CARD, 0);
        }
        mAct.finish();
    }

    public void doAddPackage() {
        // Set on the singleton before the time request starts.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // Everything runs in the time callback, because doSign reads mRequestTime and it must
        // match the request_time sent.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                NewApiBaseV1 doAddPackage = new NewApiBaseV1(GABA_CARD, new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject obj) {
                        return super.getTypeClass(obj);
                    }
                }, mAct, mTag);

                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                // data is the URL-encoded ciphertext and sign hashes the raw one, so EncriptData
                // runs twice per request.
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem appName = ParaItem.buildItem("AppName", mAppName);
                ParaItem player = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
                ParaItem partnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem deviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem appID = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                ParaItem mode = ParaItem.buildItem("mode", "client");

                doAddPackage.setNeedCache(false).setRequestMethod(Request.Method.POST)
                        .setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, appName, player,
                                partnerId, refcode, deviceId, appID, MerchanrId, mode));

                doAddPackage.loadObject(listener);
            }
        });
    }

    private String EncriptData(boolean isEncode) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String productId = NativeVegaID.getInstance().mProductId;
        String productType = NativeVegaID.getInstance().mProductType;
        String productName = NativeVegaID.getInstance().mProductName;
        String amount = mAmount;
        String orderId = mCardCode;
        String paymentChannel = mCardSerial;
        String paymentChannelOrigin = mCardType;
        String deviceId = VegaUtil.getDeviceId(mAct);
        String ipAddress = VegaUtil.getLocalIpAddress();
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        // Eleven pipe-joined fields: client key, product id, type and name, amount, card code,
        // serial, card type, device id, local IP and secret. For amount "10000" the middle reads
        // "|10000|code|serial|type|" before Triple-DES under the client secret.
        String data = CLIENT_KEY + "|" + productId + "|" + productType + "|" + productName + "|" + amount + "|" + orderId + "|"
                + paymentChannel + "|" + paymentChannelOrigin + "|" + deviceId + "|" + ipAddress + "|" + CLIENT_SECRET;

        if (isEncode) {
            // Only the form parameter is URL-encoded; encode without a charset uses the platform
            // default encoding.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    private String doSign(String data) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String salt = mSalt;
        String ip = VegaUtil.getLocalIpAddress();
        String time = mRequestTime;
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;

        // Same layout as the ATM signature: client key, raw ciphertext, salt from the constructor,
        // local IP, request time and secret, MD5-hashed.
        String mInput = CLIENT_KEY + "|" + data + "|" + salt + "|" + ip + "|" + time + "|" + CLIENT_SECRET;
        return VegaUtil.MD5(mInput);
    }
}
