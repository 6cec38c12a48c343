/*
 * Sends a prepaid card top-up request to the billing server and reacts to the reply on the calling
 * activity. The caller fills the card, salt and tag values through setters and then calls
 * doAddVxu. That method first fetches a request time asynchronously and only then builds a signed
 * POST. The POST carries the Triple-DES encrypted card fields, an MD5 signature and account ids
 * read from the NativeVegaID singleton. rechargeByCardListener handles the reply: on success or
 * error code -1 it refreshes the balance, notifies the registered listeners and finishes the
 * activity; other errors only show a toast.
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
 * Card code, serial, type, salt and tag come from this object's setters. The partner, app, server,
 * role, refcode and merchant values in the request are read from NativeVegaID instead.
 */
public class VegaIDCardAddVxu implements ConstantAPI {
    private NativeActivityBase mAct;
    private String mPartnerId, mAppId, mServerId, mSalt, mRefcode;
    private String mCardCode, mCardSerial, mCardType, mPayCode, mMerchantId, mGName;
    /**
     * Written by the time callback in doAddVxu and read by doSign, so a signature computed before
     * that callback runs would contain "null" here.
     */
    private String mRequestTime;
    private String mRoleID, mRoleName;
    private AddRequestTag mTag;

    public VegaIDCardAddVxu(NativeActivityBase act) {
        // baseUrl is a class-level field of ApplicationBase, so this assignment changes it for
        // every later reader, not just this instance.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        this.mAct = act;
    }

    public void setPartnerId(String mPartnerId) {
        this.mPartnerId = mPartnerId;
    }

    public void setRefcode(String mRefcode) {
        this.mRefcode = mRefcode;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setCardCode(String mCardCode) {
        this.mCardCode = mCardCode;
    }

    public void setCardSerial(String cardSerial) {
        this.mCardSerial = cardSerial;
    }

    public void setCardType(String cardType) {
        this.mCardType = cardType;
    }

    public void setMerchantId(String merchantId) {
        this.mMerchantId = merchantId;
    }

    public void setRole(String roleId, String roleName) {
        this.mRoleID = roleId;
        this.mRoleName = roleName;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    /**
     * Returns at once; the request goes out only after SDKUtils.setOnTime delivers a time, and the
     * result arrives later on rechargeByCardListener.
     */
    public void doAddVxu() {
        NativeVegaID.getInstance().typeRefreshToken =
                TypeRefreshToken.VGSDK_EXP_VXU_COIN;

        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Must be stored before the ParaItems below are built, because doSign concatenates
                // mRequestTime into the signed string and request_time sends the same value.
                mRequestTime = time;

                NewApiBaseV1 doAddPackage =
                        new NewApiBaseV1("card_addvxu", new JSONConverter() {
                            public Class getTypeClass(JSONObject item) {
                                return super.getTypeClass(item);
                            }
                        }, mAct, mTag);

                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                // The data parameter carries the URL-encoded ciphertext, while the signature is
                // computed over the unencoded ciphertext from EncriptData(false). The server must
                // therefore decode data before checking sign.
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                // The access token comes from stored preferences at send time, not from a field of
                // this class.
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem server_id = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem merchanr_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                ParaItem mode = ParaItem.buildItem("mode", "client");

                // request method 1 = POST
                doAddPackage
                        .setNeedCache(false)
                        .setRequestMethod(Request.Method.POST)
                        .setPara(
                                RequestUtil.buildPara(
                                        client_key,
                                        mode,
                                        request_time,
                                        data,
                                        sign,
                                        access_token,
                                        partner_id,
                                        refcode,
                                        device_id,
                                        merchanr_id,
                                        server_id,
                                        roleId,
                                        roleName,
                                        app_id));
                // No callback of its own is given here; every outcome, network error or server
                // reply, is routed to rechargeByCardListener.
                doAddPackage.loadObject(rechargeByCardListener);
            }
        });


    }

    /**
     * Every path first hides the progress dialog. Only success and server error -1 close the
     * activity, and they do so after the balance refresh returns.
     */
    private LoadObjectListenerV1 rechargeByCardListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String messageError) {
            mAct.hideProgressDialog();
            // A transport failure has no server code, so -404 is passed as the error code for the
            // toast.
            mAct.showToastError(-404, messageError);
            GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", messageError);

            mAct.setLogEventFirebase("59", "CARD-ADD-VXU-ERROR", "BILLING");
        }

        @Override
        public void onFinish(boolean isSuccess, final VegaObject object, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (isSuccess) {

                mAct.setLogEventFirebase("60", "CARD-ADD-VXU-SUCCESS", "BILLING");
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "SUCCESS", response.message);


                // After a successful charge the balance is fetched again, and mTotal_Pay on the
                // shared account is overwritten with that amount before any listener sees it.
                getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                    @Override
                    public void onResult(int amount) {
                        NativeVegaID.getInstance().mAccount.mTotal_Pay = amount;
                        if (NativeVegaID.getInstance().mShowAccountListener != null) {
                            try {
                                // The message is re-read by parsing response.toString() as JSON.
                                // If that parse fails, the stack trace is printed and this
                                // listener is skipped, but the activity still finishes.
                                NativeVegaID.getInstance().mShowAccountListener.onChanged
                                        (new JSONObject(response.toString()).getString("message"),
                                                NativeVegaID.getInstance().mAccount,
                                                SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                            try {
                                // Result code 0 marks success, and the amount passed is the
                                // freshly fetched total.
                                NativeVegaID.getInstance().mOnRechargeVxuListener.
                                        onResult(0, new JSONObject(response.toString()).getString("message"),
                                                SDKHelper.VegaIDPaymentWay.CARD,
                                                NativeVegaID.getInstance().mAccount.mTotal_Pay);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not either listener is registered, so the card screen
                        // always closes once the balance arrives.
                        mAct.finish();
                    }
                });

            } else {
                mAct.setLogEventFirebase("59", "CARD-ADD-VXU-ERROR", "BILLING");
                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "ERROR", response.message);
                // Error -1 is handled like success: the balance is refreshed and both listeners
                // are called, but the result code is -1.
                if (response.error == -1) {
                    getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                        @Override
                        public void onResult(int amount) {
                            NativeVegaID.getInstance().mAccount.mTotal_Pay = amount;
                            if (NativeVegaID.getInstance().mShowAccountListener != null) {
                                try {
                                    NativeVegaID.getInstance().mShowAccountListener.onChanged
                                            (new JSONObject(response.toString()).getString("message"),
                                                    NativeVegaID.getInstance().mAccount,
                                                    SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                                try {
                                    NativeVegaID.getInstance().mOnRechargeVxuListener.
                                            onResult(-1, new JSONObject(response.toString()).getString("message"),
                                                    SDKHelper.VegaIDPaymentWay.CARD,
                                                    NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mAct.finish();
                        }
                    });
                } else if (response.error == -102) {
                    // Access-token errors (-102) only show a toast and record the code in isError;
                    // the activity stays open and no listener is told.
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    // Code -103 shows the session-expired string, and isError is set to -102, the
                    // same value as the branch above.
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        // Any other code is shown with the server's own message text; no balance
                        // refresh or listener call happens.
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    // Triple-DES encrypts the card fields; URL-encoded when sent as a parameter
    private String EncriptData(boolean check) {

        // Plain text is six fields joined by "|". Card code "123", serial "456" and type "VT" give
        // CLIENT_KEY|123|456|VT|<local ip>|CLIENT_SECRET. An unset field becomes the text "null"
        // through string concatenation.
        String orgData = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                mCardCode + "|" +
                mCardSerial + "|" +
                mCardType + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;
        String data;
        if (check) {
            // The single-argument URLEncoder.encode uses the platform default charset, and the
            // result is used only for the form parameter.
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, orgData));

        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, orgData);
        }
        return data;
    }

    private String doSign(String data) {
        // Signs CLIENT_KEY|<ciphertext>|salt|<local ip>|request time|CLIENT_SECRET with MD5. The
        // local IP is read again here, so it matches the one inside data only if the address has
        // not changed between the two calls.
        String strSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + this.mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(strSign);
    }
}
