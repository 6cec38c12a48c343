/*
 * Fetches the list of recharge types with one signed POST named listrechargetype. The constructor
 * points the shared ApplicationBase.baseUrl at the ZenID billing host or the general billing host.
 * The caller sets the tag and listener and then calls doGetRechargeType. That method waits for
 * SDKUtils.setOnTime, stores the time, encrypts a short payload and signs it with that time, so
 * sign and request_time match. The response goes unchanged to the caller's listener.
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

public class ZenIDRechargeType implements ConstantAPI{

	private AddRequestTag mTag;
	private String mMerchantID;
	private String mAppId;
	private String mRequestTime;
	private NativeActivityBase mAct;
	private LoadObjectListenerV1 mListener;

	/**
	 * Like the other billing calls, this constructor overwrites the global base URL according to
	 * the singleton's service type. The host therefore changes for every request that reads
	 * ApplicationBase.baseUrl after this point.
	 */
	public ZenIDRechargeType(NativeActivityBase act) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		}else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = act;
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setListener(LoadObjectListenerV1 listener) {
		mListener = listener;
	}

	public void doGetRechargeType() {
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			
			@Override
			public void onResult(String time) {
				// Must be assigned before doSign runs further down, because the signature reads
				// the time from this field.
				mRequestTime = time;
				// The anonymous JSONConverter only defers to the parent's getTypeClass, so
				// responses are parsed exactly as with the base converter.
				NewApiBaseV1 mApi = new NewApiBaseV1("listrechargetype", new JSONConverter() {

					@Override
					public Class getTypeClass(JSONObject object) {
						return super.getTypeClass(object);
					}
				}, mAct, mTag);
				String access_token = PreferenceUtil.getRememberAccessToken(mAct);
				ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem clientRequestTime = ParaItem.buildItem(
						"request_time", mRequestTime);
				// The data field gets the URL-encoded ciphertext, while the sign is computed over
				// a separate, unencoded encryption of the same text.
				ParaItem clientData = ParaItem.buildItem("data", EncriptData(true));
				ParaItem clientMerchantID = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				ParaItem clientSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem clientAccessToken = ParaItem.buildItem("access_token", access_token);
				ParaItem clientAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				ParaItem clientBuildNumber = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
				ParaItem clientBuildVersion = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);
				
				// Nine parameters go in one POST with caching off. These include build number and
				// version, which are read from the singleton.
				mApi.setNeedCache(false)
				.setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(clientKey,clientMerchantID,clientAppId,clientRequestTime,clientData,clientSign,clientAccessToken,clientBuildNumber,clientBuildVersion));
				mApi.loadObject(mListener);
				
				
				
			}
		});
	}

	// Triple-DES encrypts the request fields, URL-encoding the result when asked to
	private String EncriptData(boolean isEncode) {
		// This payload carries no amount or player, only client key, local IP and client secret
		// separated by '|'. For a given client, it therefore changes only with the device's local
		// IP.
		String strDataEncript = NativeVegaID.getInstance().CLIENT_KEY + "|"
							+ VegaUtil.getLocalIpAddress() + "|"
							+ NativeVegaID.getInstance().CLIENT_SECRET;
		String strFinal = "";
		if (isEncode) {
			strFinal = URLEncoder.encode(VegaUtil
					.tripleDesEncrypt(
							NativeVegaID.getInstance().CLIENT_SECRET,
							strDataEncript));
		}else {		
			strFinal = VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET,
					strDataEncript);
		}
		return strFinal;
	}

	// MD5 signature over the encrypted data and request metadata
	private String doSign(String dataAfterEncript) {
		// No salt here. The base is client key, ciphertext, local IP, request time and client
		// secret, so two calls at different times produce different digests even when the
		// ciphertext is the same.
		String base = NativeVegaID.getInstance().CLIENT_KEY + "|"
				+ dataAfterEncript + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ mRequestTime + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(base);
	}
}
