/*
 * Posts an OTP check to "authorize/verifyotp" and passes the raw response to a listener the caller
 * supplies, because this class does no response handling of its own. The setters must all run
 * before ConfirmOTP(), including setListener. The encrypted payload carries only the phone or
 * mail, the code and the local IP. The MD5 signature also covers verify_type, type and isRemove,
 * so those plain parameters are tied to the signed request.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDConfirmOTP implements ConstantAPI {

    private NativeActivityBase mAct;
    private LoadObjectListenerV1 mListener;
    private String mRequestTime;
    private String mMobileOrMail;
    private String mCode;
    private String mType;
    private String mFlag;
    private String mIsRemove;
    private String mVerifyType;
    private boolean mIsShowAddCard;
    private AddRequestTag mTag = null;
    private Bundle mBundle;
    /**
     * Rebuilt on every ConfirmOTP() call from the currently stored token.
     */
    private ParaItem access_token;

    public VegaIDConfirmOTP(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;

    }

    public void setTime(String time) {
        mRequestTime = time;
    }

    public void setShowCard(boolean isShowCard) {
        mIsShowAddCard = isShowCard;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public void setVerifyType(String verifyType) {
        mVerifyType = verifyType;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setMailPhone(String phoneOrMail) {
        mMobileOrMail = phoneOrMail;
    }

    public void setType(String flag) {
        mType = flag;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setRemove(String isRemove) {
        mIsRemove = isRemove;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    /**
     * The encrypted payload is computed twice, once URL-encoded for "data" and once raw for
     * "sign".
     */
    public void ConfirmOTP() {
        NewApiBaseV1 doConfimOTP = new NewApiBaseV1("authorize/verifyotp", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return super.getTypeClass(jsonObject);
            }
        }, mAct, mTag);

        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem verifyType = ParaItem.buildItem("verify_type", mVerifyType);
        ParaItem isRemove = ParaItem.buildItem("isRemove", mIsRemove);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        ParaItem type = ParaItem.buildItem("type", mType);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        // With no stored token, an empty string is sent, so the access_token parameter is always
        // present in the request.
        if (PreferenceUtil.getRememberAccessToken(mAct) != null) {
            access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        } else {
            access_token = ParaItem.buildItem("access_token", "");
        }
        // request method 1 = POST
        doConfimOTP.setPara(RequestUtil.buildPara(requestTime, mode, verifyType, isRemove, data, sign, clientKey, type, access_token))
                .setNeedCache(false).setRequestMethod(Request.Method.POST);

        // Success and failure both go only to mListener.
        doConfimOTP.loadObject(mListener);
    }

    /**
     * The fields are joined with "|" and encrypted with CLIENT_SECRET. For example, contact 0901
     * and code 1234 give "KEY|0901|1234|IP|SECRET", and an unset field appears as "null".
     */
    private String EncriptData(boolean check) {
        String data = NativeVegaID.CLIENT_KEY + "|" + mMobileOrMail + "|" + mCode + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
        String encript;
        if (check) {
            encript = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        } else {
            encript = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }
        return encript;
    }

    /**
     * The order is key|ciphertext|time|verifyType|type|isRemove|IP|secret. The server's check has
     * to rebuild this exact order, so changing a parameter's value or position breaks the
     * signature.
     */
    private String doSign(String data) {
        String parrten = NativeVegaID.CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + mVerifyType + "|" + mType + "|" + mIsRemove + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
        return VegaUtil.MD5(parrten);
    }
}
