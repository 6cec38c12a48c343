/*
 * Sends an ATM coin top-up request to the billing service and, on success, opens a payment web
 * view screen with the data the server returns. The constructor picks the billing base URL from
 * the service type and stores the activity. setTag, setVxu and setSalt should be called before
 * doATMAddCoin, because the request body and signature read those fields. doATMAddCoin first waits
 * for a request time from SDKUtils.setOnTime, then builds encrypted data and an MD5 signature and
 * posts them with account, device and game fields. The shared listener hides the progress dialog
 * and routes the outcome back to the activity.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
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

public class ZenIDATMAddCoin implements ConstantAPI {
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mVxu;

	private String mSalt;
	private String mRequestTime;

	public ZenIDATMAddCoin(NativeActivityBase act) {
		// ApplicationBase.baseUrl is static, so this choice stays in effect for later requests
		// that read it, not only for this one.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		mAct = act;
		// This is only an initial value; doATMAddCoin overwrites it with the time returned by
		// setOnTime before anything is signed.
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setVxu(String vxu) {
		mVxu = vxu;
	}

	public void setSalt(String salt) {
		mSalt = salt;
	}

	public void doATMAddCoin() {
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String result) {
				// The sign covers mRequestTime, so it has to be set here, before doSign runs, for
				// the signed time to match the request_time parameter.
				mRequestTime = result;
				NewApiBaseV1 api = new NewApiBaseV1("atm_addcoin", new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject jsonObject) {
						return super.getTypeClass(jsonObject);
					}
				}, mAct, mTag);

				ParaItem paraClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem paraRequestTime = ParaItem.buildItem("request_time", mRequestTime);
				// data carries the URL-encoded ciphertext, while sign is computed over the raw
				// ciphertext; EncriptData runs once for each.
				ParaItem paraData = ParaItem.buildItem("data", EncriptData(true));
				ParaItem paraSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem paraAccessToken = ParaItem.buildItem("access_token",
						PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem paraServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
				ParaItem paraExtGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
				ParaItem paraRoleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
				ParaItem paraRoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
				ParaItem paraPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
				ParaItem paraRefCode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
				ParaItem paraDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
				ParaItem paraAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				ParaItem paraMerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

				api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil
						.buildPara(paraClientKey, paraRequestTime, paraData, paraSign, paraAccessToken, paraPartnerId,
								paraRefCode, paraDeviceId, paraMerchanrId, paraExtGame, paraServerId, paraRoleId,
								paraRoleName, paraAppId));
				api.loadObject(listener);
			}
		});
	}

	private String EncriptData(boolean isUrlEncode) {

		String Base_string = NativeVegaID.getInstance().CLIENT_KEY + "|" + mVxu + "|" + NativeVegaID.getInstance().mPlayer + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		String Auth_encode;
		if (isUrlEncode) {
			Auth_encode = java.net.URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, Base_string));
		} else {
			Auth_encode = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, Base_string);
		}
		return Auth_encode;
	}

	/**
	 * Returns the MD5 of CLIENT_KEY|data|salt|local IP|request time|CLIENT_SECRET, so the salt
	 * from setSalt and the time from setOnTime both feed into the sign.
	 */
	private String doSign(String Auth_encode) {
		String String_Sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + Auth_encode + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress()
				+ "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		String rs = VegaUtil.MD5(String_Sign);
		return rs;
	}


	/**
	 * A single listener serves every request made by this instance; it always hides the progress
	 * dialog before doing anything else.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String error) {
			mAct.hideProgressDialog();
			mAct.showToast(error);
		}


		@Override
		public void onFinish(boolean success, VegaObject object, VegaJsonV1 r) {
			mAct.hideProgressDialog();
			if (success) {
				Bundle bundle = new Bundle();
				// r.data is passed to the web view fragment under the url payment key, together
				// with the ATM payment-way name and the requested vxu as the amount.
				bundle.putString("url payment", r.data);
				bundle.putString("ph" + "\u01B0\u01A1" + "ng th\u1EE9c thanh to\u00E1n qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
				bundle.putString("amount", mVxu);
				mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
			} else {
				// Both -102 and -103 show a localized message and close the activity. Any other
				// code shows the message field taken from the response.
				if (r.error == -102) {
					mAct.showToast(mAct.getString(R.string.accesstoken_error));
					mAct.finish();
				} else if (r.error == -103) {
					mAct.showToast(mAct.getString(R.string.phienlamviechethan));
					mAct.finish();
				} else {

					try {
						// Parses r.toString() as JSON. If that text is not JSON or has no message
						// field, the exception is only printed and no toast appears.
						JSONObject json = new JSONObject(r.toString());
						String message = json.getString("message");
						mAct.showToast(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
