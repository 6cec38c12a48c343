/*
 * Registers an account by mobile number with a signed POST to the regwithmobile endpoint, sending
 * mode 5 and the agency id from NativeVegaID. Callers set the request time, phone and tag before
 * calling doRegisterPhone. The phone is encrypted into the data field, and the request time goes
 * into both request_time and the signature. A successful reply becomes an NhacVNLoginObject, which
 * is passed with the reply's message to the NhacVN register listener; failures show a toast and
 * send an analytics error event.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;
import android.widget.Toast;
import com.android.volley.Request;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.object.NhacVNLoginObject;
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
 * Register by phone
 */
public class VegaIDRegisterByPhoneNhacVN implements ConstantAPI {

    private String mRequestTime;
    private boolean isResendStatus;
    private Context mAct;
    private String mMobile;
    private AddRequestTag mTag;

    /**
     * Sets the static ApplicationBase.baseUrl to a fixed OAuth URL, replacing whatever another API
     * class had chosen.
     */
    public VegaIDRegisterByPhoneNhacVN(Context activity) {
        ApplicationBase.baseUrl = "http://id.sandbox.example/oauth/";
        mAct = activity;
    }

    public void setTime(String requestTime) {
        mRequestTime = requestTime;
    }

    public void setResendStatus(boolean isResend) {
        isResendStatus = isResend;
    }

    public void setMailPhone(String phone) {
        mMobile = phone;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void doRegisterPhone() {
        NewApiBaseV1 loadRegisterByPhone = new NewApiBaseV1("regwithmobile", new JSONConverter() {
            @SuppressWarnings("rawtypes")
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        loadRegisterByPhone.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(
                ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
                ParaItem.buildItem("request_time", mRequestTime),
                ParaItem.buildItem("data", EncriptData(true)),
                ParaItem.buildItem("sign", doSign(EncriptData(false))),
                ParaItem.buildItem("mode", "5"),
                ParaItem.buildItem("agency_id", NativeVegaID.getInstance().mAgency_id)
        ));
        loadRegisterByPhone.loadObject(listener);
    }

    /**
     * A transport error with no server reply is reported to analytics and shown as a long toast;
     * the register listener is not called.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", message);
            Toast.makeText(mAct, "Lỗi -404 - " + message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 response) {
            // On success the message is read from response.data itself, while on failure it comes
            // from the whole response string. A JSONException is only printed, and on success it
            // also skips the listener callback.
            if (isSuccess) {
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "SUCCESS", "");
                try {
                    NhacVNLoginObject objAcc = new Gson().fromJson(response.data, NhacVNLoginObject.class);
                    NativeVegaID.getInstance().mRegisterPhoneNhacListener.onResult(0, new JSONObject(response.data).getString("message"), objAcc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Toast.makeText(mAct, "Lỗi " + response.error + "- " + new JSONObject(response.toString()).getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GaUtil.getInstant(mAct).sendEvent("REGISTER", "ERROR", response.message);

            }

        }
    };


    /**
     * Triple-DES encrypts client_key|mobile|secret with CLIENT_SECRET as the key; an unset mobile
     * is concatenated as the text null. The URL-encoded form goes into the data field and the raw
     * form into the signature.
     */
    private String EncriptData(boolean isURlEncode) {
        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String mailOrPhone = mMobile;

        String encry_Data = client_key + "|" + mailOrPhone + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String encodeData;

        if (isURlEncode) {
            encodeData = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, encry_Data);
            encodeData = URLEncoder.encode(encodeData);
        } else encodeData = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, encry_Data);

        return encodeData;
    }

    /**
     * Unlike the profile refresh signature, this one has no IP: it is the MD5 of
     * client_key|data|time|secret, for example k|D|t|s, so setTime must be called before signing.
     */
    private String doSign(String data) {
        String client_key = NativeVegaID.getInstance().CLIENT_KEY;
        String time = mRequestTime;

        String raw = client_key + "|" + data + "|" + time + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(raw);
    }

}
