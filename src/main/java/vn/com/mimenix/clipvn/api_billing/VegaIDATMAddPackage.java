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

public class VegaIDATMAddPackage implements ConstantAPI {
	private AddRequestTag mTag;
	private NativeActivityBase mAct;
	private String mProductType, mProductName, mProductID, mAmount, mVisa, mGName, mSalt;
	private String mRequestTime;

	/**
	 * Sets the static ApplicationBase.baseUrl as a side effect. ZENID selects the ZenID billing
	 * host and any other type selects the default one.
	 */
	public VegaIDATMAddPackage(NativeActivityBase activity, AddRequestTag tag, String productID, String productType,
			String productName, String amount, String visa, String gName, String saltAuthorization) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		this.mAct = activity;
		this.mTag = tag;
		this.mProductID = productID;
		this.mProductType = productType;
		this.mAmount = amount;
		this.mProductName = productName;
		this.mVisa = visa;
		this.mGName = gName;
		this.mSalt = saltAuthorization;
	}

	/**
	 * Every callback path hides the progress dialog before doing anything else.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String ex) {
			// Transport failures are logged and shown under code -404.
			Log.e("error", ex);
			mAct.hideProgressDialog();
			mAct.showToastError(-404, ex);
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject s, VegaJsonV1 json) {
			mAct.hideProgressDialog();
			if (isSuccess) {
				// Any exception while building the bundle or opening the screen is caught and
				// printed, so the user gets no feedback in that case.
				try {
					Bundle b = new Bundle();
					b.putString("url payment", json.data);
					b.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
					Log.e("atm", SDKHelper.VegaIDPaymentWay.ATM.toString());
					b.putString("amount", mAmount);
					mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), b);

				} catch (final Exception e) {
					e.printStackTrace();
				}

			} else {

				if (json.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (json.error == -103) {
					// Rather than only showing a toast, error -103 hands all stored product fields
					// to VegaIDRefreshToken together with an action string naming this request.
					VegaIDRefreshToken refresh = new VegaIDRefreshToken(mAct, null, mProductID, mProductType,
							mProductName, mAmount, mVisa, mGName, mSalt, "inapp://?action=atm_addpackage", null);
					refresh.doRefreshToken();
				} else {
					// Any other error shows the response's "message". If that field is missing,
					// the JSONException is swallowed silently.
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

		// Uses the same refresh-token type as the coin top-up flow.
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				// The signature built below reads mRequestTime, so it has to be assigned first.
				mRequestTime = time;

				NewApiBaseV1 request = new NewApiBaseV1("atm_addpackage", new JSONConverter() {
					@Override
					public Class<?> getTypeClass(JSONObject b) {
						return super.getTypeClass(b);
					}
				}, mAct, mTag);
				ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
				ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
				// The data parameter is the URL-encoded ciphertext, while the signature covers the
				// unencoded ciphertext.
				ParaItem data = ParaItem.buildItem("data", EncriptData(true));
				ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
				ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
				ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
				ParaItem referer_code = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
				ParaItem merchant_id = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				ParaItem device_id = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
				ParaItem mode = ParaItem.buildItem("mode", "client");
				// Service types other than VEGAID send ServerId and AppId but no mode. VEGAID
				// sends mode "client" instead and drops those two fields.
				if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
					ParaItem serverid = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
					ParaItem appid = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
					request.setNeedCache(false).setRequestMethod(Request.Method.POST)
							.setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token,
									partner_id, referer_code, device_id, merchant_id, serverid, roleId, roleName, appid));
				} else {
					request.setNeedCache(false).setRequestMethod(Request.Method.POST)
							.setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token,
									partner_id, referer_code, device_id, merchant_id, mode, roleId, roleName));
				}
				// The request is fired only inside the time callback, so nothing is sent until a
				// time value is available.
				request.loadObject(listener);
			}
		});

	}

	// Triple-DES encrypted payload; URL-encoded when sent as a request parameter
	private String EncriptData(boolean isEncode) {
		// Nine pipe-joined fields: key, product ID, type, name, amount, visa, amount again, local
		// IP, secret. For example, amount "20000" appears at both the fifth and seventh positions.
		String data = NativeVegaID.CLIENT_KEY + "|" + mProductID + "|" + mProductType + "|" + mProductName + "|"
				+ mAmount + "|" + mVisa + "|" + mAmount + "|" + VegaUtil.getLocalIpAddress() + "|"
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
		// Hashes key, ciphertext, salt, IP, request time and secret joined by "|". The IP is read
		// again here, apart from the one read for the payload.
		sign = NativeVegaID.CLIENT_KEY + "|" + encript + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ mRequestTime + "|" + NativeVegaID.CLIENT_SECRET;
		return VegaUtil.MD5(sign);
	}
}
