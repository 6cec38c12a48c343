/*
 * Confirms a MoMo recharge with the billing server. The order number, status and transaction id
 * given through the setters are triple-DES encrypted with CLIENT_SECRET and posted as
 * RechargeMomoConfirm, along with an MD5 signature and the access token. Callers fill the setters
 * before calling doConfirm, which waits for SDKUtils.setOnTime and builds the request inside its
 * callback, so the signed time matches the sent one. On success or error code -1, the listener
 * adds mAmount to the shared account totals and finishes the activity; other codes show an error
 * toast.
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

public class ZenIDConfirmRechargeMomo implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * These stay null until their setters are called; EncriptData joins them as they are, so an
     * unset field is concatenated into the string as "null".
     */
    private String mOrderNo, mStatus, mTransId, mRequestTime, mSalt;
    /**
     * The recharge amount is applied only to local totals on success; it is not part of the
     * encrypted data or the signature.
     */
    private int mAmount;

    /**
     * Stores the billing endpoint chosen by service type in the static ApplicationBase.baseUrl;
     * the tag and order fields are left for the setters.
     */
    public ZenIDConfirmRechargeMomo(NativeActivityBase act) {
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

    public void setOrderNo(String orderNo) {
        this.mOrderNo = orderNo;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setTransId(String transId) {
        this.mTransId = transId;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setAmount(int amount) {
        this.mAmount = amount;
    }

    public void doConfirm() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // This must be stored before doSign runs below, because the signed string includes
                // mRequestTime.
                mRequestTime = time;
                NewApiBaseV1 mExcute = new NewApiBaseV1("RechargeMomoConfirm", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject jsonObject) {
                        return super.getTypeClass(jsonObject);
                    }
                }, mAct, mTag);

                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                // The form gets the URL-encoded ciphertext, while the signature covers the raw
                // ciphertext from a second EncriptData(false) call.
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                mExcute.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(client_key, app_id, request_time, data, sign, access_token));
                mExcute.loadObject(listener);
            }
        });
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
        }

        @Override
        public void onFinish(boolean success, VegaObject result, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            if (success) {
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    // mZenAmount gains mAmount divided by mRateRecharge, while mTotal_Pay below
                    // gains the undivided mAmount. For example, mAmount 50000 and a rate of 100
                    // turn "10.0" into "510.0" and add 50000 to mTotal_Pay.
                    double amount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + (mAmount / NativeVegaID.getInstance().mRateRecharge);
                    NativeVegaID.getInstance().mZenAmount = amount + "";
                }
                NativeVegaID.getInstance().mAccount.mTotal_Pay += mAmount;

                mAct.finish();
            } else {
                // Error code -1 is credited and finished like success. Because this branch is part
                // of the else-if chain, no toast is shown for it.
                if (json.error == -1) {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        double amount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + (mAmount / NativeVegaID.getInstance().mRateRecharge);
                        NativeVegaID.getInstance().mZenAmount = amount + "";
                    }
                    NativeVegaID.getInstance().mAccount.mTotal_Pay += mAmount;

                    mAct.finish();
                } else if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    // Any other code shows the server's message; a JSONException from the re-parse
                    // is only logged, so no toast appears in that case.
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        Log.e("exception", e.toString());
                    }
                }
            }
        }
    };

    /**
     * The plaintext is CLIENT_KEY|orderNo|status|transId|local IP|CLIENT_SECRET, encrypted with
     * CLIENT_SECRET as the key. It is URL-encoded only when it is destined for the form body.
     */
    private String EncriptData(boolean utf8encode) {
        String encryptData = NativeVegaID.getInstance().CLIENT_KEY + "|" + mOrderNo + "|" + mStatus + "|" + mTransId + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (utf8encode) {
            encryptData = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, encryptData));
        } else {
            encryptData = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, encryptData);
        }
        return encryptData;
    }

    /**
     * Returns the MD5 of CLIENT_KEY|data|salt|local IP|mRequestTime|CLIENT_SECRET. The salt comes
     * from setSalt, so it must be set before doConfirm.
     */
    private String doSign(String data) {
        String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
