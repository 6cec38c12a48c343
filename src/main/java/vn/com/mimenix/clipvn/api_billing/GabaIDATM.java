/*
 * Starts a Gaba game purchase by bank card. It first fetches a server time, then posts a signed,
 * Triple-DES-encrypted order, and on success opens the returned bank page URL in
 * GabaIDPaymentWebviewFragment as a detail screen. The constructor points the shared static base
 * URL at the ZenID or default billing host. Call setTag, setAppName and setSalt before
 * doATMAddPackage, because the request and the signature read those fields. Product, amount and
 * account ids come from the NativeVegaID singleton. One listener turns each outcome into a dialog
 * dismissal, an analytics event, and a toast or a navigation.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;
import android.util.Log;
import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.GabaIDPaymentWebviewFragment;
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

/**
 * API thanh toán Gaba (game offline) qua thẻ ATM: the server answers the URL of the bank page,
 * which is opened in the Gaba payment web view. The account is the device id.
 */
public class GabaIDATM implements ConstantAPI {
	private AddRequestTag mTag;
	private NativeActivityBase mAct;
	private String mSalt, mAppName;
	private String mRequestTime;

	public GabaIDATM(NativeActivityBase activity) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		this.mAct = activity;
	}

	public void setTag(AddRequestTag tag) {
		this.mTag = tag;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public void setSalt(String saltAuthorization) {
		this.mSalt = saltAuthorization;
	}

	/**
	 * Serves the one request this object sends; both callbacks hide the progress dialog before
	 * anything else.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String ex) {
			Log.e("error", ex);
			mAct.hideProgressDialog();
			// -404 marks a request that got no server answer, so the raw error text is shown.
			mAct.showToastError(-404, ex);
			mAct.setLogEventFirebase("61", "GABA-ATM-ERROR", "BILLING");
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject s, VegaJsonV1 json) {
			mAct.hideProgressDialog();
			if (isSuccess) {
				mAct.setLogEventFirebase("62", "GABA-ATM-SUCCESS", "BILLING");
				Bundle b = new Bundle();
				// json.data holds the bank page URL. It goes to the web view screen as an
				// argument, with the payment way ATM and the singleton amount. showDetailScreen
				// puts that screen on the back stack, so back returns here.
				b.putString("url payment", json.data);
				b.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
				b.putString("amount", NativeVegaID.getInstance().mAmount + "");
				mAct.showDetailScreen(new GabaIDPaymentWebviewFragment(), b);
			} else {
				mAct.setLogEventFirebase("61", "GABA-ATM-ERROR", "BILLING");
				// Token codes -102 and -103 get fixed localized messages and set the activity's
				// isError.
				if (json.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (json.error == -103) {
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				} else {
					// Other codes show the message field, read by re-parsing the response text; if
					// parsing fails only a stack trace is printed and no toast appears.
					try {
						mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
					} catch (final JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	public void doATMAddPackage() {

		// Set on the singleton before the time request starts.
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		// The request is built only inside the time callback, because doSign reads mRequestTime
		// and it must equal the request_time sent.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				mRequestTime = time;

				NewApiBaseV1 request = new NewApiBaseV1(GABA_ATM, new JSONConverter() {
					@Override
					public Class<?> getTypeClass(JSONObject b) {
						return super.getTypeClass(b);
					}
				}, mAct, mTag);
				ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
				ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
				// data carries the URL-encoded ciphertext while sign hashes the raw ciphertext, so
				// EncriptData is called twice.
				ParaItem data = ParaItem.buildItem("data", EncriptData(true));
				ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem app_name = ParaItem.buildItem("AppName", mAppName);
				ParaItem player = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
				ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
				ParaItem referer_code = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
				ParaItem merchant_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				ParaItem appid = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				// The device id is sent in the clear here and also as a field inside the encrypted
				// payload.
				ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
				ParaItem mode = ParaItem.buildItem("mode", "client");
				request.setNeedCache(false).setRequestMethod(Request.Method.POST)
						.setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token, app_name,
								player, partner_id, referer_code, device_id, merchant_id, appid, mode));
				request.loadObject(listener);
			}
		});

	}

	// Triple-DES encrypted payload; URL-encoded when sent as a request parameter
	private String EncriptData(boolean isEncode) {
		// Eight pipe-joined fields: client key, product id, type, name, amount, device id, local
		// IP and secret. An amount of 20000 joins as "20000", and a null field joins as "null".
		String amount = NativeVegaID.getInstance().mAmount + "";
		String data = NativeVegaID.CLIENT_KEY + "|" + NativeVegaID.getInstance().mProductId + "|"
				+ NativeVegaID.getInstance().mProductType + "|" + NativeVegaID.getInstance().mProductName + "|"
				+ amount + "|" + VegaUtil.getDeviceId(mAct) + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.CLIENT_SECRET;
		if (isEncode) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
		}
	}

	// MD5 signature over the encrypted payload, salt, local IP and request time
	private String doSign(String encript) {

		String sign = "";
		// Includes the salt from setSalt, which joins as "null" if never set. Order: client key,
		// ciphertext, salt, local IP, request time, secret, then MD5.
		sign = NativeVegaID.CLIENT_KEY + "|" + encript + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ mRequestTime + "|" + NativeVegaID.CLIENT_SECRET;
		return VegaUtil.MD5(sign);
	}
}
