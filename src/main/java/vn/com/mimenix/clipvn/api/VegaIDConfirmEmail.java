/*
 * Sends the email-change confirmation request to the "verifyemail" endpoint and applies the
 * server's answer to the shared NativeVegaID state and screens. The caller first fills the fields
 * through the setters, then calls doConfirm(). doConfirm reads those fields to build a triple-DES
 * encrypted payload and an MD5 signature, and posts them with the client key, request time and
 * stored access token. The listener field then handles the response: success updates the shared
 * account, an invalid token (-102) clears it, and an expired token (-103) hands every field to
 * VegaIDRefreshToken.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

public class VegaIDConfirmEmail implements ConstantAPI {
    private NativeActivityBase mAct;
    /**
     * Used twice: sent as request_time and also mixed into the signature, so it must be set before
     * doConfirm(). The -103 path supplies a fresh value from SDKUtils.setOnTime.
     */
    private String mRequestTime;
    private String mNewEmail;
    private String mNewCode;
    private String mOldCode;
    private String mIdentityCard ;
    /**
     * Picks the success path: true reports to mVerifyListener and finishes the activity, false
     * reports to mShowAccountListener and returns to the account screen.
     */
    private boolean isVerifyAction;
    private AddRequestTag mTag;

    public VegaIDConfirmEmail(NativeActivityBase act) {
        // Writes the static ApplicationBase.baseUrl before any request is built, choosing the
        // ZenID host only when the singleton's service type is ZENID.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
    }

    public void setTime(String time) {
        mRequestTime = time;
    }

    public void setNewEmail(String newEmail) {
        mNewEmail = newEmail;
    }

    public void setNewCode(String newCode) {
        mNewCode = newCode;
    }

    public void setOldCode(String oldCode) {
        mOldCode = oldCode;
    }

    public void setIdentityCard(String identityCard) {
        mIdentityCard = identityCard;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setVerifyAction(boolean isVerifyAction) {
        this.isVerifyAction = isVerifyAction;
    }

    /**
     * Every setter must be called before this, because the payload and signature read the fields
     * at call time. EncriptData runs twice, once URL-encoded for the body and once raw for the
     * signature, so the local IP is also looked up twice.
     */
    public void doConfirm() {
        NewApiBaseV1 doChangeMail = new NewApiBaseV1("verifyemail", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return super.getTypeClass(jsonObject);
            }
        }, mAct, mTag);

        ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem accessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem mode = ParaItem.buildItem("mode", "client");

        // request method 1 = POST
        doChangeMail.setPara(RequestUtil.buildPara(clientKey, mode, requestTime, accessToken, data, sign))
                .setNeedCache(false).setRequestMethod(Request.Method.POST).loadObject(listener);
    }

    private String EncriptData(boolean check) {
    	String data = NativeVegaID.CLIENT_KEY+"|"+mNewEmail+"|"+mNewCode+"|"+mOldCode+"|"+mIdentityCard+"|"+VegaUtil.getLocalIpAddress()+"|"+NativeVegaID.CLIENT_SECRET;
    	String encript;
        if(check){
            encript = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        }else {
            encript = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }
    	return encript;
    }

    /**
     * The signature covers the raw ciphertext, not the URL-encoded one, in the order
     * key|ciphertext|time|IP|secret, hashed with MD5.
     */
    private String doSign(String data) {
    	String parrten = NativeVegaID.CLIENT_KEY+"|"+ data+"|"+ mRequestTime+"|"+ VegaUtil.getLocalIpAddress()+"|"+ NativeVegaID.CLIENT_SECRET;
    	return VegaUtil.MD5(parrten);
    }
    /**
     * This anonymous class reads mNewEmail, mNewCode and the other fields when the response
     * arrives, not when the request is sent.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String errorMess) {
            mAct.hideProgressDialog();
            // A transport failure has no server code, so -404 is passed as the error code for the
            // toast.
            mAct.showToastError(-404, errorMess);
            GaUtil.getInstant(mAct).sendEvent("CHANGE_EMAIL", "ERROR", errorMess);
            mAct.setLogEventFirebase("19", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");

        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 vegaJSON) {

            mAct.hideProgressDialog();
            if (isSuccess) {
                mAct.setLogEventFirebase("20", "CONFIRM-EMAIL-SUCCESS", "ACCOUNT-INFORMATION");
                // The shared account is updated before any listener runs, so the listeners receive
                // the new email with the verify status already set to 1.
                NativeVegaID.getInstance().mAccount.mEmail = mNewEmail;
                NativeVegaID.getInstance().mAccount.mVerify_Email_Status = 1;

                try {
                    if (isVerifyAction) {
                        if (NativeVegaID.getInstance().mVerifyListener != null) {
                            // The JSON is re-parsed only to read "message". If that key is
                            // missing, getString throws, and the catch skips the finish() or
                            // navigation that follows.
                            JSONObject jsonResult = new JSONObject(vegaJSON.toString());
                            NativeVegaID.getInstance().mVerifyListener.onResult(jsonResult.getString("message"),
                                    NativeVegaID.getInstance().mAccount,
                                    NativeVegaID.getInstance().mVerifyType);
                        }
                        // This runs whether or not a verify listener is registered.
                        mAct.finish();
                    } else {
                        if (NativeVegaID.getInstance().mShowAccountListener != null) {
                            JSONObject jsonResult = new JSONObject(vegaJSON.toString());
                            NativeVegaID.getInstance().mShowAccountListener.onChanged(jsonResult.getString("message"),
                                    NativeVegaID.getInstance().mAccount,
                                    SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL);
                        }
                        // The singleton's isForeign flag decides which account-controller fragment
                        // the activity returns to.
                        if (NativeVegaID.getInstance().isForeign) {
                            mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                        } else {
                            mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {


                mAct.setLogEventFirebase("19", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");

                // -102 means the token is invalid. The stored token is removed, the activity is
                // marked with isError, and onTokenExpired is told about it with
                // VGSDK_EXP_VERIFY_ACCOUNT.
                if (vegaJSON.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    PreferenceUtil.removeRememberToken(mAct);
                    mAct.isError = -102;
                    if (NativeVegaID.getInstance().onTokenExpired != null) {
                        NativeVegaID.getInstance().onTokenExpired.onToken(-102, mAct.getString(R.string.accesstoken_error), TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT);
                    }
                } else if (vegaJSON.error == -103) {

                    // access token expired: refresh it, then retry the email confirmation
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            // The "CONFIRM_EMAIL" flag and a copy of every field, including the
                            // new time, let the refresh flow rebuild this request. Note that the
                            // new email is passed through setMobile.
                            VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
                            refreshToken.setFlag("CONFIRM_EMAIL");
                            refreshToken.setMobile(mNewEmail);
                            refreshToken.setNewCode(mNewCode);
                            refreshToken.setVerifyAction(isVerifyAction);
                            refreshToken.setTime(time);
                            refreshToken.setIdentityCard(mIdentityCard);
                            refreshToken.setOldCode(mOldCode);
                            refreshToken.doRefreshToken();
                        }
                    });

                } else {
                    // For any other code, the server's own message is shown with its error code.
                    try {
                        JSONObject jsonResult = new JSONObject(vegaJSON.toString());
                        mAct.showToastError(vegaJSON.error, jsonResult.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
