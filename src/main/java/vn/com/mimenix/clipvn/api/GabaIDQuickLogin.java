/*
 * Performs a device quick login and stores the result. The constructor points the shared
 * ApplicationBase.baseUrl at one of two URLs. setTime, setSalt and setTag must be called before
 * doLoginDevice, because the time and salt feed the signature and the tag goes to the request.
 * doLoginDevice posts an encrypted payload, an MD5 signature and the device and app parameters.
 * The listener then saves the returned account and tokens and passes the code and message to
 * NativeVegaID's login listener.
 */
package vn.com.mimenix.clipvn.api;

import android.app.Activity;
import android.util.Log;
import com.android.volley.Request;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class GabaIDQuickLogin implements ConstantAPI{
	private Activity mAct;
    private String mSalt;
    private String mRequestTime;
    private AddRequestTag mTag;
    /**
     * This value becomes the third field of the encrypted payload.
     */
    private String mTypeLogin = "device";

    public GabaIDQuickLogin(Activity act) {
    	// baseUrl is a public static field, so this choice also applies to every other request
    	// built after this constructor runs.
    	if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
        mAct = act;
    }

    public void setTime(String time) {
        // This value is sent as request_time and is also hashed into the signature; if it is never
        // set, the signature text contains null in its place.
        mRequestTime = time;
    }

    public void setSalt(String salt) {
        // The salt is used only inside the signature and is never sent as its own parameter.
        mSalt = salt;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void doLoginDevice() {
        NewApiBaseV1 api = new NewApiBaseV1(LOGIN_DEVICE, new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        // The data field gets the URL-encoded ciphertext, while the signature is computed over the
        // raw ciphertext from a second EncriptData(false) call.
        api.setPara(RequestUtil.buildPara(
                ParaItem.buildItem(PARA_CLIENTKEY, NativeVegaID.getInstance().CLIENT_KEY),
                ParaItem.buildItem(PARA_REQUEST_TIME, mRequestTime),
                ParaItem.buildItem(PARA_DATA, EncriptData(true)),
                ParaItem.buildItem(PARA_SIGN, doSign(EncriptData(false))),
                ParaItem.buildItem(PARA_PARTNER_ID, NativeVegaID.getInstance().mPartnerId),
                ParaItem.buildItem(PARA_REFCODE, NativeVegaID.getInstance().mRefcode),
                ParaItem.buildItem(PARA_DEVICE_ID, VegaUtil.getDeviceId(mAct)),
                ParaItem.buildItem(PARA_APP_ID, NativeVegaID.getInstance().mAppId),
                ParaItem.buildItem(PARA_MERCHANR_ID, NativeVegaID.getInstance().mMerchantId),
                ParaItem.buildItem(PARA_ADSCAMPAIGN_ID, NativeVegaID.getInstance().mCampaignId),
                ParaItem.buildItem(PARA_ADSCHANNEL_ID, NativeVegaID.getInstance().mChannelId),
                ParaItem.buildItem(PARA_PLATFORM, NativeVegaID.getInstance().mPlatform),
                ParaItem.buildItem(PARA_IOSVERSION, NativeVegaID.getInstance().mIosVersion)))
                .setNeedCache(false).setRequestMethod(Request.Method.POST);
        api.loadObject(listener);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String msgError) {
            GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "ERROR", msgError);
            // Transport errors report a fixed code of -404 and no account; mGabaIdLoginListener
            // must be set before this runs, or this line throws.
            NativeVegaID.getInstance().mGabaIdLoginListener.onResult(-404, msgError, null);
        }

        @Override
        public void onFinish(boolean isRequestSuccess, VegaObject object, VegaJsonV1 data) {
            // The response carries account tokens, so only its message is logged
            Log.e("quick login device", String.valueOf(data.message));
            if (isRequestSuccess) {

                GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "SUCCESS", "");
                // data.data holds the account JSON; it is parsed here into the in-memory account
                // and also saved raw as the account information.
                VegaIDAccountObject account = new Gson().fromJson(data.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;

                // Save Remember tokent
                PreferenceUtil.saveRememberToken(mAct, account);
                PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
                PreferenceUtil.saveLoginType(mAct, 4);
                // Save UserObject
                PreferenceUtil.saveAccountInformation(mAct, data.data);
                try {
                    // The code and message are read back by parsing the response text; if either
                    // is missing, the JSONException is only printed and the listener gets no
                    // result at all.
                    NativeVegaID.getInstance().mGabaIdLoginListener.onResult(new JSONObject(data.toString()).getInt("code"), new JSONObject(data.toString()).getString("message"), account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    NativeVegaID.getInstance().mGabaIdLoginListener.onResult(new JSONObject(data.toString()).getInt("code"), new JSONObject(data.toString()).getString("message"), null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GaUtil.getInstant(mAct).sendEvent("LOGIN_QUICK", "ERROR", data.message);
            }
        }

    };

    private String EncriptData(boolean isEncode) {
        String result;
        // Joins client key|device id|login type|local IP|client secret, then triple-DES encrypts
        // it keyed by CLIENT_SECRET; isEncode only adds URL encoding so the result can be used as
        // a form value.
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getDeviceId(mAct) + "|" + mTypeLogin + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            result = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            result = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
        return result;
    }

    private String doSign(String dataEncrypt) {
        String sign = null;
        // MD5 is taken over client key|ciphertext|salt|local IP|request time|client secret;
        // reordering the fields, changing the pipe separator or passing the URL-encoded ciphertext
        // gives a different hash.
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncrypt + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        sign = VegaUtil.MD5(data);
        return sign;
    }
}
