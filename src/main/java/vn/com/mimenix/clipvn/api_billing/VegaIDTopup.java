/*
 * Sends a top-up request ("billing/topup") for an amount tied to a reference transaction. The
 * constructor selects the billing base URL and captures the amount, description, reference ID and
 * salt. doPopup obtains a request time, then posts the client key, the encrypted amount/reference
 * payload, an MD5 signature, the access token and the description. The private listener hides the
 * progress dialog and reports errors. On -103 it hands every top-up input to VegaIDRefreshToken
 * with the "popup" marker.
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

public class VegaIDTopup implements ConstantAPI {
    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private String mRequestTime;
    private String mVxu;
    private String mDescription;
    private String mReferenceTransactionID;
     private String mSalt;
    /**
     * On success it only hides the dialog; the reply is not passed to any other listener.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String errstr) {
            mAct.hideProgressDialog();


            // Network-level failures are all shown under the fixed code -404, whatever the
            // underlying cause.
            mAct.showToastError(-404, errstr);

        }

        @Override
        public void onFinish(boolean ok, VegaObject ob, VegaJsonV1 vegajson) {
            mAct.hideProgressDialog();
            if (!ok) {
                if (vegajson.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    // Records -102 on the activity, so the activity can react to an access-token
                    // error after the toast.
                    mAct.isError = -102;
                }
                else if(vegajson.error == -103){
                    // The refresh gets the same amount, description, reference ID and salt, plus
                    // the "popup" marker, with no listener.
                    VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct,null,mVxu,mDescription,mReferenceTransactionID,mSalt,"popup");
                    doRefresh.doRefreshToken();
                }
                else{
                    try {

                        // The message is read by re-parsing vegajson.toString() as JSON. If that
                        // text is not JSON or has no "message", the exception is only printed and
                        // no toast appears.
                        mAct.showToastError(vegajson.error, new JSONObject(vegajson.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    /**
     * The base URL is set before anything else, because the request built later in doPopup is
     * created after construction.
     */
    public VegaIDTopup(NativeActivityBase act, AddRequestTag tag, String vxu,String des, String trans, String salt) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
        mVxu = vxu;
        mDescription = des;
        mReferenceTransactionID = trans;
        mSalt = salt;
    }

    public void doPopup() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Stored before EncriptData and doSign run, because doSign includes this time in
                // the signature.
                mRequestTime = time;
                NewApiBaseV1 api = new NewApiBaseV1("billing/topup",
                        new JSONConverter() {

                            @Override
                            public Class getTypeClass(JSONObject json) {

                                return super.getTypeClass(json);
                            }
                        }, mAct, mTag);

                ParaItem key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem requestime = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem accesstoken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                // The description travels in plain form and is covered by neither the encrypted
                // data nor the sign.
                ParaItem description = ParaItem.buildItem("description", mDescription);
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(key, requestime, data, sign, accesstoken,description));

                api.loadObject(listener);

            }
        });


    }
    private String EncriptData(boolean typeEncode) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String vxu = mVxu; // popup_money
        String refTransID = mReferenceTransactionID;
        String ip_address = VegaUtil.getLocalIpAddress();
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        String data = CLIENT_KEY + "|" + vxu + "|" + refTransID + "|" + ip_address + "|" + CLIENT_SECRET;
         return typeEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(CLIENT_SECRET, data)) : VegaUtil.tripleDesEncrypt(CLIENT_SECRET, data);
    }

    /**
     * The salt enters the signature but is never sent as its own parameter. The signed order is
     * CLIENT_KEY|cipher|salt|ip|time|CLIENT_SECRET, hashed with MD5.
     */
    private String doSign(String data) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String salt = mSalt;
        String ip_address = VegaUtil.getLocalIpAddress();
        String requesttime = mRequestTime;
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        String compleate = CLIENT_KEY + "|" + data + "|" + salt + "|" + ip_address + "|" + requesttime + "|" + CLIENT_SECRET;
        return VegaUtil.MD5(compleate);
    }


}
