/*
 * Fetches the list of recharge types from the billing server. The constructor points the static
 * ApplicationBase.baseUrl at the ZenID or the default billing URL, depending on the singleton's
 * service type. The caller sets the tag and the listener before calling doGetRechargeType, which
 * first obtains a request time through SDKUtils.setOnTime. Inside that callback it builds a POST
 * to "listrechargetypevxu" that carries a triple-DES encrypted client payload and an MD5 signature
 * over it, then hands the response to the caller's listener.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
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
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDRechargeTypeVxu implements ConstantAPI {
    private AddRequestTag mTag;
    private LoadObjectListenerV1 mListener;
    private String mMerchantID;
    private String mRequestTime;
    private NativeActivityBase mAct;

    public VegaIDRechargeTypeVxu(NativeActivityBase act) {
        // baseUrl is assigned through the class name, so it is static and global, and whichever
        // billing object was constructed last decides its value.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }

        mAct = act;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setMerchantId(String id) {
        mMerchantID = id;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    public void doGetRechargeType() {
        // The request is built only after the time arrives, because doSign reads mRequestTime, and
        // a sign built earlier would hash a null or stale time.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                NewApiBaseV1 api = new NewApiBaseV1("listrechargetypevxu",
                        new JSONConverter() {
                            @Override
                            public Class getTypeClass(JSONObject json) {
                                return super.getTypeClass(json);
                            }
                        }, mAct, mTag);
                ParaItem key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem requestime = ParaItem.buildItem("request_time", mRequestTime);
                // EncriptData runs twice, once URL-encoded for the data field and once raw for the
                // sign, and each call reads the local IP address again.
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem MerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem accesstoken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem build_number = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
                ParaItem build_version = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);
                ParaItem mode = ParaItem.buildItem("mode", "client");
                // Caching is turned off and POST is used, so every call reaches the server with a
                // fresh time and sign.
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(key, mode, MerchantId, AppId, requestime, data, sign, accesstoken, build_number, build_version));
                // The response goes straight to the caller's listener with no handling here, so
                // mListener must be set before the time callback fires.
                api.loadObject(mListener);

            }
        });

    }

    private String EncriptData(boolean typeEncode) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String ip_address = VegaUtil.getLocalIpAddress();
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        String data = CLIENT_KEY + "|" + ip_address + "|" + CLIENT_SECRET;
        return typeEncode ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(CLIENT_SECRET, data)) : VegaUtil.tripleDesEncrypt(CLIENT_SECRET, data);
    }

    /**
     * The signature is MD5 over CLIENT_KEY|cipher|ip|time|CLIENT_SECRET, with the IP before the
     * time. It must hash the un-encoded cipher, which is why the caller passes EncriptData(false).
     */
    private String doSign(String encriptdata) {
        String CLIENT_KEY = NativeVegaID.getInstance().CLIENT_KEY;
        String ip_address = VegaUtil.getLocalIpAddress();
        String requestime = mRequestTime;
        String CLIENT_SECRET = NativeVegaID.getInstance().CLIENT_SECRET;
        String data = CLIENT_KEY + "|" + encriptdata + "|" + ip_address + "|" + requestime + "|" + CLIENT_SECRET;
        return VegaUtil.MD5(data);
    }
}
