/*
 * Logs the current user out by posting a signed request with the stored access token, then clears
 * local session state. The constructor points the shared base URL at the service's server, setTime
 * must supply the request time before doLogout, and the listener removes the remembered token. The
 * token is removed whether the server replies or the request fails.
 */
package vn.com.mimenix.clipvn.api;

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
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDLogout implements ConstantAPI{
    private String mRequestTime;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * Like the login class, this sets the static ApplicationBase.baseUrl for all later requests,
     * based on the singleton's service type.
     */
    public VegaIDLogout(final NativeActivityBase activity, AddRequestTag tag) {
        if (NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        else ApplicationBase.baseUrl = SDKUtils.getUrl();
        mAct = activity;
        mTag = tag;
    }

    public void setTime(String mRequestTime){
        this.mRequestTime = mRequestTime;
    }

    /**
     * mRequestTime must be set through setTime first, because it goes into both request_time and
     * the signature.
     */
    public void doLogout(){
        NewApiBaseV1 doLogout = new NewApiBaseV1("logout", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject object) {
                return super.getTypeClass(object);
            }
        }, mAct, mTag);

        ParaItem Data = ParaItem.buildItem("data",EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign",getSign(EncriptData(false)));
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
        // The user is identified by the remembered access token read from preferences, since the
        // encrypted data carries no user token.
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem mMode = ParaItem.buildItem("mode","client");
        doLogout.setPara(RequestUtil.buildPara(Data, sign, request_time,mMode,client_key,access_token));

        doLogout.setRequestMethod(Request.Method.POST).setNeedCache(false);
        doLogout.loadObject(listener);
    }
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        // Runs the same cleanup whether success is true or false: it drops the in-memory account,
        // clears the login flag and removes the remember token.
        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 json) {
            mAct.setLogEventFirebase("43","LOGOUT-SUCCESS","ACCOUNT-INFORMATION");
            NativeVegaID.getInstance().mAccount = null;
            NativeVegaID.getInstance().isLogined = false;
            PreferenceUtil.removeRememberToken(mAct);
        }

        @Override
        public void onRequestError(String error) {
            NativeVegaID.getInstance().isLogined = false;
            PreferenceUtil.removeRememberToken(mAct);
            mAct.setLogEventFirebase("42","LOGOUT-ERROR","ACCOUNT-INFORMATION");
        }
    };
    /**
     * Encrypts KEY|ip|SECRET with 3DES under the client secret. true URL-encodes the result for
     * the data field; false returns the raw ciphertext that getSign hashes.
     */
    private String EncriptData(boolean check) {
        String data = ""
                + NativeVegaID.CLIENT_KEY
                + "|" + VegaUtil.getLocalIpAddress()
                + "|" + NativeVegaID.CLIENT_SECRET;
        if (check) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        }
    }
    /**
     * Returns the MD5 of KEY|data|requestTime|ip|SECRET. Unlike the login signature, it has no
     * login type field.
     */
    private String getSign(String data){
        String sign = ""
                + NativeVegaID.CLIENT_KEY
                + "|" + data
                + "|" + mRequestTime
                + "|" + VegaUtil.getLocalIpAddress()
                + "|" + NativeVegaID.CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
