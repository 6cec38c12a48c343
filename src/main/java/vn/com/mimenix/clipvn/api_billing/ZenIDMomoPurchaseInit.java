/*
 * Sends one signed POST named MomoPurchaseInit to the billing service and passes the reply to the
 * caller's listener. The constructor first points the shared ApplicationBase.baseUrl at the ZenID
 * billing host or the general billing host. The caller then sets the tag, amount, salt and
 * listener and calls doPurchase; these values are read only when the request is built, so the
 * setters must run first. doPurchase waits for SDKUtils.setOnTime to hand back a time string,
 * stores it, and then encrypts the payload and signs it with that time, so sign and request_time
 * carry the same value.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class ZenIDMomoPurchaseInit implements ConstantAPI{

	private String mAmount;
	private String mSalt;
	private String mRequestTime;
	private AddRequestTag mTag;
	private NativeActivityBase mAct;
	private LoadObjectListenerV1 mListener;

	/**
	 * Writes the global base URL as a side effect, chosen from the service type on the
	 * NativeVegaID singleton, so any later request that reads ApplicationBase.baseUrl also goes to
	 * this host.
	 */
	public ZenIDMomoPurchaseInit(NativeActivityBase act) {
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

	public void setAmount(String amount) {
		mAmount = amount;
	}

	public void setSalt(String salt) {
		mSalt = salt;
	}

	public void setListener(LoadObjectListenerV1 listener) {
		mListener = listener;
	}

	public void doPurchase() {

		SDKUtils.setOnTime(mAct, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				// Stored before anything else in this callback because doSign reads mRequestTime
				// from the field rather than taking it as an argument.
				mRequestTime = time;
				NewApiBaseV1 newApiBase = new NewApiBaseV1("MomoPurchaseInit",
						null, mAct, mTag);
				// The data field carries the URL-encoded ciphertext. The sign on the next line is
				// computed over a second, unencoded encryption of the same fields, not over this
				// encoded value.
				ParaItem paraData = ParaItem.buildItem("data", EncriptData(true));
				ParaItem paraSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem paraClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem paraClientToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem paraRequestTime = ParaItem.buildItem("request_time", mRequestTime);
				ParaItem paraPlayer = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
				ParaItem paraServer = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);			
				ParaItem paraRefcode = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
				ParaItem paraGName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
				ParaItem paraPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
				ParaItem paraRefCode = ParaItem.buildItem("Refcode",NativeVegaID.getInstance().mRefcode);
				ParaItem paraDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
				ParaItem paraAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				ParaItem paraMerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				
				
				// Caching is switched off for this POST, and every field built above is passed in
				// a single buildPara call.
				newApiBase
						.setNeedCache(false)
						.setRequestMethod(Request.Method.POST)
						.setPara(RequestUtil.buildPara(paraData, paraServer, paraSign, paraClientKey, paraClientToken, paraRefCode, paraRequestTime, paraRefcode, paraGName, paraPlayer, paraPartnerId,paraDeviceId,paraAppId,paraMerchantId));
				newApiBase.loadObject(mListener);
			}
		});
	}

	// Triple-DES encrypts the request fields, URL-encoding the result when asked to
	private String EncriptData(boolean isEncode) {
		// The fields are joined with '|' in a fixed order: client key, amount, player, local IP
		// and client secret. If setAmount was never called, concatenation inserts the text "null"
		// for the amount.
		String strDataEncript = NativeVegaID.getInstance().CLIENT_KEY + "|"
							+ mAmount + "|"
							+ NativeVegaID.getInstance().mPlayer + "|"
							+ VegaUtil.getLocalIpAddress() + "|"
							+ NativeVegaID.getInstance().CLIENT_SECRET;
		String strFinal = "";
		// When isEncode is true, the ciphertext goes through the single-argument
		// URLEncoder.encode, which uses the platform default charset, so it can be sent as a form
		// value.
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
	private String doSign(String dataAfterEncrypt) {
		// The sign base has this order: client key, ciphertext, salt, local IP, request time and
		// client secret. Reordering or changing any part gives a different MD5 digest.
		String momoSignBase = NativeVegaID.getInstance().CLIENT_KEY + "|"
				+ dataAfterEncrypt + "|"
				+ mSalt + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ mRequestTime + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil
				.MD5(momoSignBase);
	}
}
