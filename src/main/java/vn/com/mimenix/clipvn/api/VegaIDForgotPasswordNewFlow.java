/*
 * Sends a forgot-password request for one account name to the "forgotpwd" endpoint as a
 * client-mode POST. The constructor points the shared ApplicationBase.baseUrl at the ZenID or
 * default account server, depending on the singleton's service type. The setters hold the request
 * time, account name, request tag and listener, and doGetPass reads them. Call those setters
 * before doGetPass, because the payload and signature are built only then from the current field
 * values. The data parameter is URL-encoded Triple DES ciphertext of a pipe-joined string, and
 * sign is an MD5 of a second pipe-joined string that embeds the unencoded ciphertext.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDForgotPasswordNewFlow implements ConstantAPI {

    private NativeActivityBase mAct;
    private String mRequestTime;
    private String mAccountName;
    private AddRequestTag mTag;
    private LoadObjectListenerV1 mListener;

    public VegaIDForgotPasswordNewFlow(NativeActivityBase act) {

        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrl();

        mAct = act;
    }

    public void setTime(String time) {
        mRequestTime = time;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public void setAddRequestTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setLoadObject(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    public void doGetPass() {
        // No JSON converter is passed, so NewApiBaseV1 decides the response object type; the
        // activity and tag come from the constructor and setAddRequestTag.
        NewApiBaseV1 dogetPass = new NewApiBaseV1("forgotpwd",null, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The signature is taken over the raw ciphertext, not the URL-encoded form sent in data,
        // so the two values differ whenever encoding escapes characters.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem mode = ParaItem.buildItem("mode", "client");

        dogetPass.setPara(RequestUtil.buildPara(client_key, mode, request_time, data ,sign))
                .setRequestMethod(Request.Method.POST)
                .setNeedCache(false)
                .loadObject(mListener);
    }

    private String EncriptData (boolean check) {
        String mData = NativeVegaID.getInstance().CLIENT_KEY + "|" + mAccountName + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String result;

        // A true check gives the URL-encoded form for the request body; false returns the
        // ciphertext unchanged for signing.
        if (check)
            result = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, mData));
        else
            result = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, mData);
        return result;
    }

    private String doSign(String data) {
        // The signature input is key|data|request time|local IP|secret, hashed with MD5; a request
        // time that was never set enters as "null".
        String sign = NativeVegaID.getInstance().CLIENT_KEY
                + "|" + data
                + "|" + mRequestTime
                + "|" + VegaUtil.getLocalIpAddress()
                + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
