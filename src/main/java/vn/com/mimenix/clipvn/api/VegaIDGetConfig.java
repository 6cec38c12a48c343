/*
 * Sends one signed POST to the config endpoint and hands the parsed answer to the listener from
 * setListener. The constructor points the shared static base URL at the ZenID or default host.
 * Call setTag, setNameApp and setListener before doGetImage, which stamps the request time,
 * encrypts a short payload with Triple-DES and signs it with MD5.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Gets the service config: the list of the other apps of the service (their name, icon and link),
 * shown on the register screens. The answer's data is a JSON array of {"Name", "PathIcon", "URL"}.
 */
public class VegaIDGetConfig implements ConstantAPI {
    private NativeActivityBase mAct;
    private LoadObjectListenerV1 mListener;
    private AddRequestTag mTag;
    private String mNameApp = "";
    private String mRequestTime;

    /**
     * ApplicationBase.baseUrl is static and the billing classes here also write it in their
     * constructors, so it holds whatever the last-built of them set.
     */
    public VegaIDGetConfig(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setNameApp(String nameApp) {
        mNameApp = nameApp;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    /**
     * Function do request execute
     */
    public void doGetImage() {
        // Stored before the parameters are built because getSign reads mRequestTime; the same
        // value is sent as request_time and signed.
        mRequestTime = VegaUtil.getCurrentTime();
        NewApiBaseV1 getConfig = new NewApiBaseV1(GET_CONFIG, new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject item) {
                return super.getTypeClass(item);
            }
        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem(PARA_CLIENTKEY, NativeVegaID.CLIENT_KEY);
        // A null app name is sent as an empty key, matching the empty field getData puts in the
        // payload.
        ParaItem key = ParaItem.buildItem(PARA_KEY, mNameApp == null ? "" : mNameApp);
        ParaItem request_time = ParaItem.buildItem(PARA_REQUEST_TIME, mRequestTime);
        ParaItem data = ParaItem.buildItem(PARA_DATA, getData(true));
        // The signature covers the raw ciphertext, not the URL-encoded form sent as data, so
        // getData runs twice.
        ParaItem sign = ParaItem.buildItem(PARA_SIGN, getSign(getData(false)));
        ParaItem mode = ParaItem.buildItem(PARA_MODE, "client");

        getConfig.setNeedCache(false).setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(client_key, key, request_time, data, sign, mode));

        getConfig.loadObject(mListener);
    }

    /**
     * Builds the encrypted data, URL-encoded when isEncode is true.
     */
    private String getData(boolean isEncode) {
        // Four pipe-joined fields; for app name "demo" and local IP "a" the text is
        // "KEY|demo|a|SECRET" before Triple-DES under the client secret.
        String data = NativeVegaID.CLIENT_KEY + "|" + (mNameApp == null ? "" : mNameApp) + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }
    }

    /**
     * Builds the MD5 request signature.
     */
    private String getSign(String data) {
        // Client key, raw ciphertext, local IP, request time and secret, MD5-hashed; unlike the
        // billing signatures there is no salt field.
        String sign = NativeVegaID.CLIENT_KEY + "|" + data + "|" + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|" + NativeVegaID.CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
