/*
 * Sends a billing request whose API method name comes from the caller and, on success, opens the
 * payment webview with the returned URL. All inputs arrive through the constructor, which also
 * picks the ZenID or the regular billing base URL from the singleton's service type.
 * doWalletAddCoin waits for SDKUtils.setOnTime, then builds encrypted data that includes the game
 * name, its MD5 sign and the other parameters. The listener field handles the reply and logs a
 * Firebase success or error event. Here error -103 only shows a session message and starts no
 * token refresh.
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

public class VegaIDAddCoin implements ConstantAPI {

	private NativeActivityBase	mAct;
	private AddRequestTag 		mTag;
	private String				mMethodName;
	private String				mVxu;
	private String				mGName;
	private String				mSalt;
	private String				mRequestTime;
	
	public VegaIDAddCoin(NativeActivityBase activity, AddRequestTag mTag, String mMethodName, String mVxu, String mGName, String mSalt) {
		// The service type chosen on the singleton decides which base URL is written to the shared
		// static field, and the last constructed object's choice stands.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();	
		}
		this.mAct			= activity;
		this.mTag			= mTag;
		this.mMethodName	= mMethodName;
		this.mVxu			= mVxu;
		this.mGName			= mGName;
		this.mSalt			= mSalt;
	}
	
	public void doWalletAddCoin() {
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String rTime) {
				// Must precede the sign below, since doSign hashes mRequestTime.
				mRequestTime = rTime;
				NewApiBaseV1 doWalletAddPackage = new NewApiBaseV1(mMethodName, new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject jsonObject) {
						return super.getTypeClass(jsonObject);
					}

				}, mAct, mTag);
				
				NativeVegaID.getInstance();
				ParaItem paraItem_1 	= ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
				ParaItem paraItem_2 	= ParaItem.buildItem("request_time", mRequestTime);
				// Same scheme as the sign: URL-encoded ciphertext goes out as "data", and the raw
				// ciphertext is what gets signed.
				ParaItem paraItem_3 	= ParaItem.buildItem("data", EncriptData(true));
				ParaItem paraItem_4 	= ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem paraItem_5 	= ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

				ParaItem paraItem_6 	= ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
				// Adds the singleton's ext_game to the request; the other parameters mirror the
				// ATM request.
				ParaItem paraItem_7 	= ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
				ParaItem paraItem_8 	= ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
				ParaItem paraItem_9 	= ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);

				ParaItem paraItem_10 	= ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
				ParaItem paraItem_11 	= ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
				ParaItem paraItem_12 	= ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
				ParaItem paraItem_13 	= ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				
				ParaItem paraItem_14 	= ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				ParaItem paraItem_15 	= ParaItem.buildItem("mode", "client");
				
				// Uncached POST; the method name given to the constructor selects the API called.
				doWalletAddPackage.setNeedCache(false)
				.setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(paraItem_1, paraItem_15, paraItem_2, paraItem_3, paraItem_4, paraItem_5, paraItem_10, paraItem_11, paraItem_12, paraItem_14, paraItem_7, paraItem_6, paraItem_8, paraItem_9, paraItem_13));

				doWalletAddPackage.loadObject(listener);
			}
		});
	}
	
	/**
	 * Built with the object, so it uses mAct and mVxu as they were set in the constructor.
	 */
	private LoadObjectListenerV1	listener	= new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String error) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, error);
			// Transport failures log the same error event as a failed reply, after the toast with
			// code -404.
			mAct.setLogEventFirebase("53",
					"ADD-COIN-ERROR", "BILLING");
		}

		@Override
		public void onFinish(boolean success,
				VegaObject response, VegaJsonV1 vegaJson) {
			mAct.hideProgressDialog();
			if (success) {
				// The success event is logged before the webview opens.
				mAct.setLogEventFirebase("54",
						"ADD-COIN-SUCCESS", "BILLING");
				Bundle paymentUrlBundle = new Bundle();
				
				paymentUrlBundle.putString("url payment", vegaJson.data);
				
				// The payment way is always ATM here, whatever method name the request used.
				paymentUrlBundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
				
				paymentUrlBundle.putString("amount", mVxu);
				
				mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), paymentUrlBundle);
			} else {
				// Every failed reply logs the error event first and is then dispatched by code.
				mAct.setLogEventFirebase("53",
						"ADD-COIN-ERROR", "BILLING");
				if(vegaJson.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				}else if(vegaJson.error == -103) {
					// -103 shows the expired-session message and sets isError to -102, the same
					// value the -102 case records.
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				}else {
					try {
						// For other codes the "message" key is read from the reply text; if it is
						// absent, nothing is shown and only the stack trace is printed.
						JSONObject jsonObject = new JSONObject(vegaJson.toString());
						String msg = jsonObject.getString("message");
						mAct.showToastError(vegaJson.error, msg);	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/*
	 * Ma hoa du lieu client_key + amount + game name + user_ip + client_secret
	 */
	private String EncriptData(boolean isEncode) {
		NativeVegaID.getInstance();
		String	strData	= NativeVegaID.CLIENT_KEY + "|" + mVxu + "|" + mGName + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.CLIENT_SECRET;
		if (isEncode) {
			NativeVegaID.getInstance();
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, strData));
		}else {
			NativeVegaID.getInstance();
			return VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, strData);
		}
	}
	
	/*
	 * Sign du lieu client_key + data + salt + user_ip + time + client_secret
	 */
	private String doSign(String data) {
		NativeVegaID.getInstance();
		String	strData2	= NativeVegaID.CLIENT_KEY + "|" + data + "|" 
				+ mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|"
				+ NativeVegaID.CLIENT_SECRET;
		return VegaUtil.MD5(strData2);
	}
}
