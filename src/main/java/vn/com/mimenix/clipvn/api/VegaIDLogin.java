/*
 * Sends the account-and-password login as a POST to "authorize/login", carrying a
 * triple-DES-encrypted data field and an MD5 sign. The constructor points the shared static
 * ApplicationBase.baseUrl at a server chosen by the singleton's service type, so later requests
 * from anywhere use that URL too. Callers set time, salt, account, password, tag and listener,
 * then call doLogin. getData and getSign read those fields at call time. The listener gets the
 * reply converted to VegaIDAccountObject.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/** Vega Account Login
 *
 */
public class VegaIDLogin implements ConstantAPI {
    private NativeActivityBase mAct;

    private LoadObjectListenerV1 mListener;
    private String mRequestTime;
    private String mAccount, mPass, mSalt;
    private String mAdsCampaignId;
    private String mChannelId;
    private String mPlatform;
    private String mIosVersion;

    private AddRequestTag mTag;

    /**
     * ZENID service type selects SDKUtils.getUrlZenID(); every other type falls back to
     * SDKUtils.getUrl().
     */
    public VegaIDLogin(final NativeActivityBase act) {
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

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public void setPassword(String passWord) {
        mPass = passWord;
    }

    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void setAdsCampaign(String ads_campaignid) { mAdsCampaignId = ads_campaignid; }

    public void setChannelId(String ads_channelid) { mChannelId = NativeVegaID.getInstance().mChannelId; }

    public void setPlatform(String platform) { mPlatform = platform; }

    public void setVersion(String iosVersion) { mIosVersion = iosVersion;}

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    /**
     * Function do request execute
     */
    public void doLogin() {
        // The converter maps every response item to VegaIDAccountObject without looking at its
        // content.
        NewApiBaseV1 login = new NewApiBaseV1("authorize/login", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject item) { return VegaIDAccountObject.class; }

        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        // getData runs twice. The URL-encoded ciphertext is sent, while the sign below is computed
        // over the raw ciphertext, so the two fields intentionally differ.
        ParaItem data = ParaItem.buildItem("data", getData(true));
        ParaItem sign = ParaItem.buildItem("sign", getSign(getData(false)));

        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem partner = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem deviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));

        ParaItem app_id = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem merchant_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        ParaItem ads_campaignid = ParaItem.buildItem("Ads_CampaignId", NativeVegaID.getInstance().mCampaignId);
        ParaItem ads_channelid = ParaItem.buildItem("Ads_ChannelId", NativeVegaID.getInstance().mChannelId);
        ParaItem platform = ParaItem.buildItem("Platform", NativeVegaID.getInstance().mPlatform);
        ParaItem ios_version = ParaItem.buildItem("IosVersion", NativeVegaID.getInstance().mIosVersion);
        ParaItem mode = ParaItem.buildItem("mode", "client");

        // Caching is off so each login reaches the network. Salt and time must be set first,
        // because getSign concatenates them and a null would become the text "null".
        login.setNeedCache(false).setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(client_key, data, sign, mode, request_time,
                                                partner, refcode, deviceId, app_id, merchant_id,
                                                ads_campaignid, ads_channelid, platform, ios_version));

        login.loadObject(mListener);
    }

    /**
     * Builds the encrypted login data, URL-encoded when isNedd is true.
     */
    public String getData(boolean isNedd) {
        String key = NativeVegaID.CLIENT_KEY;
        String userName = mAccount;
        String password = mPass;
        String ip = VegaUtil.getLocalIpAddress();
        String secter = NativeVegaID.CLIENT_SECRET;
        String data = key + "|" + userName  + "|" + password + "|" + ip + "|" + secter;

        // The single-argument URLEncoder.encode uses the platform default charset and escapes
        // reserved characters so the ciphertext survives as a form value.
        if (isNedd) {
            data = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        } else {
            data = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }

        return data;
    }

    /**
     * Builds the MD5 request signature.
     */
    public String getSign(String data) {
        // The fields are joined as key|data|salt|ip|requestTime|secret. Reordering them or
        // changing any field changes the MD5 digest.
        String key = NativeVegaID.CLIENT_KEY;
        String salt = mSalt;
        String ip = VegaUtil.getLocalIpAddress();
        String requestTime = mRequestTime;
        String secter = NativeVegaID.CLIENT_SECRET;
        String sign = key + "|" + data + "|" + salt + "|" + ip + "|" + requestTime + "|" + secter;
        return VegaUtil.MD5(sign);
    }
}
