/*
 * Sends a Vxu payment request to the billing server and reports the result to the SDK's payment
 * listener. The constructor points the static ApplicationBase.baseUrl at the ZenID or the default
 * billing host. doXvuAddCoin then waits for SDKUtils.setOnTime to supply a time string, and only
 * inside that callback builds a POST carrying an encrypted payload and a signature; the signature
 * includes mRequestTime, so it can only be built after the time arrives. The listener field
 * handles the response: it lowers the cached mTotal_Pay, notifies mPaymentListener and finishes
 * the activity, or shows an error or starts a token refresh depending on the error code.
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

//API NÀY KHÔNG CẦN CACHE
public class ZenIDVxuAddCoin implements ConstantAPI {
    /**
     * Activity whose progress dialog, toasts, isError flag and finish() are driven by the
     * response.
     */
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * mVxu is later passed to Integer.parseInt to lower the balance, so it must hold a decimal
     * integer string. mRequestTime stays null until the time callback sets it.
     */
    private String mVxu, mGName, mSalt, mRequestTime;
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        // A failed request hides the dialog, shows the message under the fixed code -404 and logs
        // an ERROR event; the balance is left unchanged.
        @Override
        public void onRequestError(String s) {

            mAct.hideProgressDialog();
            mAct.showToastError(-404,s);
            GaUtil.getInstant(mAct).sendEvent("PAY_VXU","ERROR",s);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            // On success the cached total is lowered before the listener sees it: a total of 500
            // and a mVxu of "100" report 400 with result code 0.
            if (isSuccess) {
                GaUtil.getInstant(mAct).sendEvent("PAY_VXU","SUCCESS",json.message);
                NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay - Integer.parseInt(mVxu) ;
                try {
                    if(NativeVegaID.getInstance().mPaymentListener != null){
                        // The message is read by reparsing json.toString() as a JSONObject; if
                        // that throws, the JSONException is printed and finish() below is skipped,
                        // so the activity stays open.
                        NativeVegaID.getInstance().mPaymentListener.onPayment(0,new JSONObject(json.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                    }
                    mAct.finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                GaUtil.getInstant(mAct).sendEvent("PAY_VXU","ERROR",json.message);
                // Error code -1 is also handled as charged: the total is lowered and the listener
                // gets -1. Execution then carries on to the checks below, where -1 reaches the
                // final else and a toast is shown as well.
                if(json.error == -1){
                    NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay - Integer.parseInt(mVxu) ;
                    try {
                        if(NativeVegaID.getInstance().mPaymentListener != null){
                            NativeVegaID.getInstance().mPaymentListener.onPayment(-1,new JSONObject(json.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                        }
                        mAct.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Code -102 shows the localized access token message and stores the code in
                // mAct.isError; no refresh is attempted.
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    // Code -103 starts a token refresh and passes it this request's amount, game
                    // name and salt, with a label naming this call.
                    VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, mVxu, mGName, mSalt, "vxu add coin");
                    doRefresh.doRefreshToken();
                } else {
                    try {
                        mAct.showToastError(json.error,new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    /**
     * The host choice is written to static shared state rather than kept in this object, and it is
     * made before any field is stored.
     */
    public ZenIDVxuAddCoin(NativeActivityBase act, AddRequestTag tag, String vxu, String gName, String salt) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mVxu = vxu;
        this.mGName = gName;
        this.mSalt = salt;
    }

    /**
     * Records VGSDK_EXP_VXU_COIN as the refresh type before anything is sent. All parameters,
     * including the signature, are built inside the time callback.
     */
    public void doXvuAddCoin() {
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                NewApiBaseV1 api = new NewApiBaseV1("vxu_addcoin", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject jsonObject) {
                        return super.getTypeClass(jsonObject);
                    }
                }, mAct, mTag);

                ParaItem paraClientKey = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
                ParaItem paraRequestTime = ParaItem.buildItem("request_time", mRequestTime);
                // data carries the URL-encoded cipher text, while sign hashes the raw cipher text.
                // EncriptData therefore runs twice, and it reads the local IP address on each run.
                ParaItem paraData = ParaItem.buildItem("data", EncriptData(true));
                ParaItem paraSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem paraAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem paraGameServer = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem paraExtGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);

                ParaItem paraRoleID = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem paraRoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);

                ParaItem paraPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem paraRefcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem paraDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));

                ParaItem paraAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem paraMerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

                // Caching is turned off, the request is sent as POST, and the listener field
                // receives the result.
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(paraClientKey, paraRequestTime, paraData, paraSign, paraAccessToken, paraPartnerId, paraRefcode, paraDeviceId, paraMerchantId, paraExtGame, paraGameServer,paraRoleID,paraRoleName, paraAppId));
                api.loadObject(listener);
            }
        });
    }


    /**
     * Joins the client key, amount, game name, local IP and client secret with "|" and encrypts
     * the result with VegaUtil.tripleDesEncrypt, keyed by CLIENT_SECRET. When isurl is true the
     * output is also passed through the one-argument URLEncoder.encode, which uses the platform
     * default charset.
     */
    private String EncriptData(boolean isurl) {
        String mDataEncrypt = "";
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mVxu + "|" + mGName + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isurl) {
            mDataEncrypt = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            mDataEncrypt = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
        return mDataEncrypt;
    }


    /**
     * Joins the client key, the unencoded cipher text, the salt, the local IP, the request time
     * and the client secret with "|" and returns VegaUtil.MD5 of that string. If mRequestTime is
     * still null, string concatenation puts the text "null" in its place.
     */
    private String doSign(String str) {
        String data = "";
        data = NativeVegaID.getInstance().CLIENT_KEY + "|" + str + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(data);

    }
}
