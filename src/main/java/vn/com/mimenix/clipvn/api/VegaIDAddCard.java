/*
 * Sends identity-card details for the logged-in account to the server and applies the result to
 * the shared session. The caller sets the request time, tag, card code, date, location and a flag,
 * then calls doAddCard. That builds a POST "addcard" request: its data field is a triple-DES
 * ciphertext of the client key, card fields, local IP and client secret, and its sign is an MD5
 * over that ciphertext and the request time. On success the listener copies the card fields into
 * the singleton account and opens a follow-up screen picked by the flag. On failure it reports the
 * error and clears the remembered token for session errors.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;
import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUpdatePhoneNumber;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUpdatePhoneNumberForGame;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDAddCard implements ConstantAPI, Constant {
    private NativeActivityBase mAct;
    private String mCardCode, mCardDate, mCardLocation;
    private String mMobileOrPhone;
    private String mRequestTime;
    private String mFlag;
    private AddRequestTag mTag;

    /**
     * Writes the static ApplicationBase.baseUrl, so the host picked here (ZenID or default) holds
     * for anything that reads it afterwards, not only this request.
     */
    public VegaIDAddCard(NativeActivityBase activity) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
    }

    /**
     * The same value goes into both the request_time field and the sign, so it must be set before
     * doAddCard. An unset field would be concatenated as the text "null".
     */
    public void setTime(String time) {
        this.mRequestTime = time;
    }
    public void setTag(AddRequestTag time) {
        this.mTag = time;
    }
    public void setCardCode(String code) {
        this.mCardCode = code;
    }
    public void setCardDate(String cardDate) {
        this.mCardDate = cardDate;
    }
    public void setCardLocation(String location) {
        this.mCardLocation = location;
    }
    /**
     * Must be non-null before a successful response arrives, since the switch in the listener uses
     * a String switch, and that throws NullPointerException on null.
     */
    public void setFlag(String flag) {
        this.mFlag = flag;
    }
    public void doAddCard() {
        NewApiBaseV1 doAddCard = new NewApiBaseV1("addcard", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jo) {
                return super.getTypeClass(jo);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The data field carries the URL-encoded ciphertext, while the sign below is computed over
        // the plain ciphertext, so both calls must run with the same card fields and time.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem mode = ParaItem.buildItem("mode", "client");


        doAddCard.setNeedCache(false).setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(client_key, request_time,mode, data, sign,access_token));

        doAddCard.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onFinish(boolean b, VegaObject vegaObject, VegaJsonV1 vegaJsonV1) {
            // The progress dialog is hidden first, so it closes on both success and server
            // failure.
            mAct.hideProgressDialog();
            if (b) {
                SDKUtils.hideSoftKeyboard(mAct);
                mAct.setLogEventFirebase("1", "ADD-CARD-SUCCESS", "ACCOUNT-INFORMATION");
                GaUtil.getInstant(mAct).sendEvent("CMT", "SUCCESS", vegaJsonV1.message);
                // The local account copy is updated only after the server accepts the card, so it
                // mirrors what the server stored.
                NativeVegaID.getInstance().mAccount.mIdentity_Card = mCardCode;
                NativeVegaID.getInstance().mAccount.mIdentity_card_date = mCardDate;
                NativeVegaID.getInstance().mAccount.mIdentity_card_loc = mCardLocation;

                // "change email" and "change phone" open the same update screen under the same
                // bundle key, with true and false respectively. "Change username" notifies the
                // account listener and returns to the account controller. Any other flag, such as
                // "REGISTER GAME", opens nothing.
                switch (mFlag) {
                    case "change email":
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("send email or phone number", true);
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumberForGame(), bundle);
                        } else {
                            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);
                        }
                        break;
                    case "change phone":
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("send email or phone number", false);
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumberForGame(), bundle1);
                        } else {
                            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle1);
                        }
                        break;
                    case "Change username":
                        try {
                            // The response is re-parsed from its string form to read "message". If
                            // that throws, the error is only printed and the screen change below
                            // still happens.
                            NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(vegaJsonV1.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (NativeVegaID.getInstance().isForeign) {
                            mAct.showDetailScreen(new VegaIDAccountControllerForeignFragment(), null);
                        } else {
                            mAct.showDetailScreen(new VegaIDFragmentAccountController(), null);
                        }
                        break;
                }
            } else {
                // With flag "REGISTER GAME", server failures produce no analytics event and no
                // toast; only the dialog is hidden.
                if (!mFlag.equals("REGISTER GAME")) {
                    mAct.setLogEventFirebase("2", "ADD-CARD-ERROR", "ACCOUNT-INFORMATION");
                    GaUtil.getInstant(mAct).sendEvent("CMT", "ERROR", vegaJsonV1.message);
                    // Both -102 and -103 drop the remembered token and set isError to -102. Any
                    // other code shows the server's own message.
                    if (vegaJsonV1.error == -102) {
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        PreferenceUtil.removeRememberToken(mAct);
                        mAct.isError = -102;
                    } else if (vegaJsonV1.error == -103) {
                        mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                        PreferenceUtil.removeRememberToken(mAct);
                        mAct.isError = -102;
                    }else {
                        try {
                            mAct.showToastError(vegaJsonV1.error, new JSONObject(vegaJsonV1.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }

        @Override
        public void onRequestError(String msg) {
            Log.e("error", msg);
            mAct.showToastError(-404, msg);
            mAct.hideProgressDialog();
            GaUtil.getInstant(mAct).sendEvent("CMT", "ERROR", msg);
            mAct.setLogEventFirebase("2", "ADD-CARD-ERROR", "ACCOUNT-INFORMATION");
        }
    };

    /**
     * The plaintext is pipe-joined as
     * clientKey|cardCode|cardDate|cardLocation|localIP|clientSecret and encrypted with the client
     * secret as key. Passing true URL-encodes the ciphertext for the form field.
     */
    private String EncriptData(boolean isURL) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mCardCode + "|" + mCardDate + "|" + mCardLocation + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String result = "";
        if (isURL)
            result = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        else result = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        return result;
    }

    /**
     * The MD5 input is clientKey|ciphertext|requestTime|localIP|clientSecret. The local IP is read
     * again here, so it must match the value placed inside the data field.
     */
    private String doSign(String dataFormat) {
        String stringSecKey = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataFormat + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET; // thong tin truong sign
        return VegaUtil.MD5(stringSecKey);
    }
}
