/*
 * Starts a card payment by posting a signed visa_addpackage request, then opens a payment web view
 * at the URL the server returns. The constructor takes every payment input at once and repoints
 * the shared ApplicationBase.baseUrl, so doVisaAddPackage can be called straight after
 * construction. doVisaAddPackage records a refresh-token type on the NativeVegaID singleton, waits
 * for SDKUtils.setOnTime, and encrypts and signs the payload with that time. The private listener
 * handles the outcome itself. Success opens the web view, error -102 shows an access-token
 * message, -103 hands the inputs to VegaIDRefreshToken, and other codes show the server's message.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;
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
import vn.com.mimenix.clipvn.screen.VegaIDFragmentPaymentWebview;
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

public class ZenIDVisaAddCoin implements ConstantAPI{

	private String mAmount;
	private String mSalt;
	private String mRequestTime;
	private String mVisa;
	private String mProductName;
	private String mGName;
	private String mProductType;
	private String mProductID;
	private AddRequestTag mTag;
	private NativeActivityBase mAct;

	/**
	 * Stores the amount, card value, name and salt that EncriptData and doSign read later. It also
	 * writes the global base URL from the service type, as the other billing calls do.
	 */
	public ZenIDVisaAddCoin(NativeActivityBase act, AddRequestTag tag,
			String amount, String visa, String gname, String salt) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		}else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = act;
		mTag = tag;
		mAmount = amount;
		mVisa = visa;
		mGName = gname;
		mSalt = salt;

	}


	public void doVisaAddPackage() {
		// Recorded on the singleton before the request goes out, so the value is already in place
		// if the -103 branch starts a token refresh.
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			
			@Override
			public void onResult(String time) {
				// Stored first because doSign reads mRequestTime from the field; the same value is
				// sent as request_time.
				mRequestTime = time;
				NewApiBaseV1 mApi = new NewApiBaseV1("visa_addpackage", new JSONConverter() {

					@Override
					public Class getTypeClass(JSONObject object) {
						return super.getTypeClass(object);
					}
				}, mAct, mTag);
				
				ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem clientRequestTime = ParaItem.buildItem("request_time", mRequestTime);
				// The data field gets the URL-encoded ciphertext, while the sign is built over a
				// second, unencoded encryption of the same fields.
				ParaItem clientData = ParaItem.buildItem("data", EncriptData(true));
				ParaItem clientSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem clientAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem clientServer = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
				ParaItem clientExtGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
				ParaItem paraRefcode = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
				ParaItem paraGName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
				ParaItem clientPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
				ParaItem clientRefCode =ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
				ParaItem clientDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
				ParaItem clientAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				ParaItem clientMerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				
				mApi.setNeedCache(false)
				.setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(clientKey,clientRequestTime,clientData,clientSign,clientAccessToken,clientPartnerId,clientRefCode,clientDeviceId,clientMerchantId,clientExtGame,clientServer,paraRefcode,paraGName,clientAppId));
				// The result goes to this class's own listener field, not to one supplied by a
				// caller, so this class drives both the success screen and the error handling.
				mApi.loadObject(listener);
				
			}
		});
	}

	/**
	 * Every path first hides the progress dialog. It then branches on isSuccess and, on failure,
	 * on the numeric error code in the response.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onFinish(boolean isSuccess, VegaObject object,
				VegaJsonV1 response) {
			mAct.hideProgressDialog();
			if (isSuccess) {
				Bundle bundle = new Bundle();
				// The response's data string is handed on as the payment URL, together with the
				// VISA payment way and the amount, to a new VegaIDFragmentPaymentWebview.
				bundle.putString("url payment", response.data);
				bundle.putString("ph\u01b0\u01a1ng th\u1ee9c thanh to\u00e1n qua webview",
						SDKHelper.VegaIDPaymentWay.VISA.toString());
				bundle.putString("amount", mAmount);
				mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
		
			} else {
				// Error -102 shows the access-token message and also stores -102 in mAct.isError.
				if (response.error == -102) {
					mAct.showToastError(
							-102,
							mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (response.error == -103) {
					// Error -103 starts a token refresh. It passes this object's fields together
					// with the inapp action string for visa_addpackage.
					VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct,
							null, mProductID, mProductType, mProductName,
							mAmount, mVisa, mGName, mSalt, "inapp://?action=visa_addpackage", null);
					refreshToken.doRefreshToken();
				} else {
					try {
						// For any other code, the response's string form is parsed as JSON to read
						// "message". If parsing fails or the key is absent, getString throws, only
						// a stack trace is printed, and no toast is shown.
						JSONObject jsonObject = new JSONObject(response.toString());
						mAct.showToastError(response.error,
								jsonObject.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onRequestError(String message) {
			mAct.hideProgressDialog();
			// Transport-level failures are shown with the fixed code -404 and the message the
			// request layer reports.
			mAct.showToastError(-404, message);
		}
	};

	// Triple-DES encrypts the request fields, URL-encoding the result when asked to
	private String EncriptData(boolean isEncode) {
		// Payload order: client key, then product id, type and name taken from the singleton (not
		// from this object's fields), then amount, card value, name, local IP and client secret,
		// all separated by '|'.
		String strDataEncript = NativeVegaID.getInstance().CLIENT_KEY + "|"
							+ NativeVegaID.getInstance().mProductId + "|"
							+ NativeVegaID.getInstance().mProductType + "|"
							+ NativeVegaID.getInstance().mProductName + "|"
							+ mAmount + "|"
							+ mVisa + "|"
							+ mGName + "|"
							+ VegaUtil.getLocalIpAddress() + "|"
							+ NativeVegaID.getInstance().CLIENT_SECRET;
		String strFinal = "";
		if (isEncode) {
			strFinal = URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, strDataEncript));
		} else {
			strFinal = VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, strDataEncript);
		}
		return strFinal;
	}

	// MD5 signature over the encrypted data and request metadata
	private String doSign(String dataAfterEncrypt) {
		// The sign base has this order: client key, ciphertext, salt, local IP, request time and
		// client secret, hashed with MD5. The time is the one stored in the setOnTime callback, so
		// it matches the request_time parameter.
		String base = NativeVegaID.getInstance().CLIENT_KEY + "|"
					+ dataAfterEncrypt + "|"
					+ mSalt + "|" 
					+ VegaUtil.getLocalIpAddress() + "|"
					+ mRequestTime + "|"
					+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(base);
	}
}
