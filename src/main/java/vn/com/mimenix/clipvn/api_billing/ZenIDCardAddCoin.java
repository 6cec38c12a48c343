/*
 * Submits a prepaid card top-up. The card code, serial and type are joined with client and player
 * fields, triple-DES encrypted with CLIENT_SECRET and posted as card_addcoin, together with an MD5
 * signature and the player's session, server and role fields. doAddPackage first waits for
 * SDKUtils.setOnTime, then builds and sends the request inside that callback, so the time stored
 * in mRequestTime is the one that is both signed and sent. The listener hides the progress dialog
 * and logs an analytics event. On success or error code -1 it adds the credited value to the
 * shared NativeVegaID account totals, notifies any payment listener and closes the activity; other
 * codes show an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;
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

public class ZenIDCardAddCoin implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * The card fields and salt come from the constructor. mRequestTime stays null until the
     * setOnTime callback in doAddPackage fills it, and doSign reads it.
     */
    private String mCardCode, mCardSerial, mCardType, mRequestTime, mSalt;

    /**
     * Picks the billing endpoint by service type and stores it in the static
     * ApplicationBase.baseUrl, which is shared state that stays set after this constructor
     * returns.
     */
    public ZenIDCardAddCoin(NativeActivityBase act, AddRequestTag tag, String cardCode, String cardSerial, String cardType, String salt) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mCardCode = cardCode;
        this.mCardSerial = cardSerial;
        this.mCardType = cardType;
        this.mSalt = salt;
    }

    public void doAddPackage() {
        // Set on the shared singleton before any network call, so it is already in place for the
        // whole request.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // This must be stored before doSign runs below, because the signed string includes
                // mRequestTime.
                mRequestTime = time;
                // The converter override only defers to the base class, so the response is parsed
                // exactly as the default converter does.
                NewApiBaseV1 mExcute = new NewApiBaseV1("card_addcoin", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject jsonObject) {
                        return super.getTypeClass(jsonObject);
                    }
                }, mAct, mTag);

                ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                // data carries the URL-encoded ciphertext, while sign is computed over the raw
                // ciphertext from a second EncriptData(false) call. Both calls read the local IP
                // address, which appears in the encrypted and signed strings.
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem serverId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem extGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
                ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem partnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem merchant_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                // Caching is off for this POST, so a card submission is never answered from the
                // cache.
                mExcute.setNeedCache(false).setRequestMethod(Request.Method.POST)
                        .setPara(RequestUtil.buildPara(clientKey, request_time, data, sign, token, partnerId, refcode, device_id, extGame, merchant_id, serverId, roleId, roleName, app_id));
                mExcute.loadObject(listener);
            }
        });

    }

    /*
     * Listener
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        // On a transport-level failure, -404 is used as the toast code and the error text is
        // logged under PAYMENT_CARD/ERROR.
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
            GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", error);
        }

        @Override
        public void onFinish(boolean success, VegaObject result, VegaJsonV1 json) {

            mAct.hideProgressDialog();
            if (success) {
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "SUCCESS", json.message);
                // json.data is parsed as an integer amount and divided by mRateRecharge before it
                // is added. For example, data "50000" with a rate of 100 adds 500 to mTotal_Pay. A
                // non-numeric data value throws NumberFormatException here, before the payment
                // listener or finish can run.
                NativeVegaID.getInstance().mAccount.mTotal_Pay += (Integer.parseInt(json.data) / NativeVegaID.getInstance().mRateRecharge);
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    // mZenAmount is kept as a string, so it is parsed, increased by the double
                    // quotient and written back. For example, "10.0" plus 50000/100 becomes
                    // "510.0".
                    double amount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + (Double.parseDouble(json.data) / NativeVegaID.getInstance().mRateRecharge);
                    NativeVegaID.getInstance().mZenAmount = amount + "";
                    Log.e("zen amount", "" + amount);
                }

                try {
                    if (NativeVegaID.getInstance().mPaymentListener != null) {
                        // The message is read by re-parsing json.toString(). If that JSON has no
                        // message key, the JSONException is caught and the listener call is
                        // skipped, but finish still runs.
                        NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(json.toString()).getString("message"),
                                SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAct.finish();
            } else {
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", json.message);
                // Error code -1 is credited and reported exactly like success, and the activity is
                // finished. The checks below still run afterwards, so a -1 response also reaches
                // the final else and shows its message as a toast.
                if (json.error == -1) {
                    NativeVegaID.getInstance().mAccount.mTotal_Pay += (Integer.parseInt(json.data) / NativeVegaID.getInstance().mRateRecharge);
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        double amount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + (Double.parseDouble(json.data) / NativeVegaID.getInstance().mRateRecharge);
                        NativeVegaID.getInstance().mZenAmount = amount + "";
                        Log.e("zen amount", "" + amount);
                    }

                    try {
                        if (NativeVegaID.getInstance().mPaymentListener != null) {
                            NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(json.toString()).getString("message"),
                                    SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mAct.finish();
                }
                // Token and session errors show localized strings instead of the server message,
                // and record an error state on the activity.
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    // Any other code shows the server's own message under the server's error code.
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Builds the plaintext CLIENT_KEY|code|serial|type|player|local IP|CLIENT_SECRET and
     * triple-DES encrypts it, keyed by CLIENT_SECRET. When utf8encode is true, the ciphertext is
     * also URL-encoded for the form body; otherwise it is returned raw for signing.
     */
    private String EncriptData(boolean utf8encode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mCardCode + "|" + mCardSerial + "|" + mCardType + "|" + NativeVegaID.getInstance().mPlayer + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String encriptData;
        if (utf8encode) {
            encriptData = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            encriptData = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
        return encriptData;
    }

    /**
     * Returns the MD5 of CLIENT_KEY|data|salt|local IP|mRequestTime|CLIENT_SECRET. The field order
     * here defines the signature, so reordering or adding a field changes every signature value.
     */
    private String doSign(String data) {
        String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
