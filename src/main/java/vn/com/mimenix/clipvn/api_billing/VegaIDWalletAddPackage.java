/*
 * Submits a package purchase paid from a wallet to the billing server under the wallet_addpackage
 * action. The constructor points the shared base URL at the billing host for the current service
 * type. doWalletAddPackage waits for a request time from SDKUtils.setOnTime, then builds the
 * encrypted data, the MD5 sign and the POST parameters inside that callback. The listener field
 * handles only failures: -102 shows a token error, -103 hands the purchase fields to
 * VegaIDRefreshToken, and other codes toast the server message, while success only hides the
 * progress dialog.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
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

public class VegaIDWalletAddPackage implements ConstantAPI {
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mRequestTime;
	private String mProductID;
	private String mProductType;
	private String mProductName;
	private String mAmount;
	private String mWallet;
	private String mGName;
	private String mSalt;

	/**
	 * Rewrites the process-wide ApplicationBase.baseUrl, so the request built later in
	 * doWalletAddPackage targets the ZENID or default billing host.
	 */
	public VegaIDWalletAddPackage(NativeActivityBase activity, AddRequestTag tag,String productID, String productType, String productName,
			String amount, String wallet, String gName, String salt) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = activity;
		mTag = tag;
		mProductID = productID;
		mProductType = productType;
		mAmount = amount;
		mProductName = productName;
		mWallet = wallet;
		mGName = gName;
		mSalt = salt;
	}

	public void doWalletAddPackage() {
		// Sets the same flow type on the shared NativeVegaID instance as the vxu purchase does.
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		// Parameters wait for the time callback because request_time and the sign both depend on
		// its value.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				// set time back to class
				mRequestTime = time;
				NewApiBaseV1 doWalletAddPackage = new NewApiBaseV1("wallet_addpackage",new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject dat) {
						return super.getTypeClass(dat);
					}
				}, mAct, mTag);

				ParaItem client_key = ParaItem.buildItem("client_key",NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem request_time = ParaItem.buildItem("request_time",mRequestTime);
				// The data field gets the URL-encoded ciphertext, while the sign is taken over the
				// raw ciphertext, so EncriptData runs twice.
				ParaItem data = ParaItem.buildItem("data", EncriptData(true));
				ParaItem sign = ParaItem.buildItem("sign",doSign(EncriptData(false)));
				ParaItem access_token = ParaItem.buildItem("access_token",PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
				ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
				ParaItem partner_id = ParaItem.buildItem("PartnerId",NativeVegaID.getInstance().mPartnerId);
				ParaItem refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
				ParaItem device_id = ParaItem.buildItem("DeviceId",VegaUtil.getDeviceId(mAct));
				ParaItem merchanr_id = ParaItem.buildItem("MerchanrId",NativeVegaID.getInstance().mMerchantId);
				ParaItem mode = ParaItem.buildItem("mode", "client");
				
				// Service types other than VEGAID add ServerId and AppId; the VEGAID branch sends
				// mode with the shared set and the role fields.
				if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
					ParaItem server_id = ParaItem.buildItem("ServerId",NativeVegaID.getInstance().mServerId);
					ParaItem app_id = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
					
					doWalletAddPackage.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(client_key,
							request_time, data, sign, access_token,partner_id, refcode, device_id, merchanr_id,
							server_id, roleId, roleName,app_id));
				} else {
					doWalletAddPackage.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(client_key,
							request_time, data, sign, access_token,partner_id, refcode, device_id, merchanr_id,mode,roleId,roleName));
				}

				doWalletAddPackage.loadObject(listener);
			}
		});
	}

	/**
	 * Same layout as the vxu payload, with the wallet value in the coin-type slot:
	 * key|productId|type|name|amount|wallet|amount|ip|secret, triple-DES encrypted with the client
	 * secret. When isEncodeUTF is true the result is URL-encoded with the platform default
	 * charset.
	 */
	private String EncriptData(boolean isEncodeUTF) {
		String rawData = NativeVegaID.getInstance().CLIENT_KEY
				+ "|"
				+ mProductID
				+ "|"
				+ mProductType
				+ "|"
				+ mProductName
				+ "|"
				+ mAmount
				+ "|"
				+ mWallet
				+ "|"
				+ mAmount
				+ "|"
				+ VegaUtil.getLocalIpAddress()
				+ "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		String encriptData = "";
		if (isEncodeUTF) {
			encriptData = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,rawData));
		} else {
			encriptData = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, rawData);
		}
		return encriptData;
	}

	/**
	 * MD5 over client key, unencoded ciphertext, salt, local IP, request time and client secret
	 * joined by '|'; it reads mRequestTime, so it runs only after the time callback.
	 */
	private String doSign(String dataEncrypt) {
		String rawData = NativeVegaID.getInstance().CLIENT_KEY + "|"+ dataEncrypt + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress()+ "|" + mRequestTime + "|"+ NativeVegaID.getInstance().CLIENT_SECRET;
		String sign = "";
			sign = VegaUtil.MD5(rawData);
		return sign;
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(final String message) {
			mAct.hideProgressDialog();
			// Transport failures are shown under code -404 with the request layer's message.
			mAct.showToastError(-404, message);

		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject data,final VegaJsonV1 response) {
			mAct.hideProgressDialog();
			// A successful reply gets no handling here beyond hiding the progress dialog.
			if (!isSuccess) {
				if (response.error == -102) {
					mAct.showToastError(-102,mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (response.error == -103) {
					// An expired session (-103) passes every purchase field plus the wallet action
					// URI to VegaIDRefreshToken instead of showing a toast.
					VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct,mTag, mProductID, mProductType,mProductName, mAmount, mWallet, mGName,mSalt, "inapp://?action=wallet_addpackage",null);
					doRefresh.doRefreshToken();

				} else {
					try {
						// Other codes show the message parsed from the response JSON; a parse
						// failure only prints the stack trace, so no toast appears.
						mAct.showToastError(response.error,new JSONObject(response.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}

	};
}
