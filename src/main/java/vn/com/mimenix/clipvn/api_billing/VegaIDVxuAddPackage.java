/*
 * Submits a package purchase paid in vxu coin to the billing server, then reports the result to
 * the host app's payment listener. The constructor points the process-wide base URL at the billing
 * host for the current service type. doXvuAddPackage first asks SDKUtils.setOnTime for a request
 * time, and only inside that callback builds the encrypted data, the MD5 sign and the POST
 * parameters. The reply goes to the listener field: on success or error -1 it refetches the
 * balance, calls onPayment and finishes the activity, and on any failure it also shows an error
 * toast.
 */
package vn.com.mimenix.clipvn.api_billing;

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

public class VegaIDVxuAddPackage implements ConstantAPI {
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mRequestTime;
	private String mProductID;
	private String mProductType;
	private String mProductName;
	private String mAmount;
	private String mTypeCoin;
	/**
	 * Stored from the constructor; neither EncriptData nor doSign reads it.
	 */
	private String mGName;
	private String mSalt;

	/**
	 * Rewrites the shared ApplicationBase.baseUrl, so requests built after this point, including
	 * the one in doXvuAddPackage, go to the ZENID billing host or the default billing host.
	 */
	public VegaIDVxuAddPackage(NativeActivityBase activity, AddRequestTag tag,
			String productID, String productType, String productName,
			String amount, String typeCoin, String gName, String salt) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = activity;
		mTag = tag;
		mProductID = productID;
		mProductType = productType;
		mProductName = productName;
		mAmount = amount;
		mTypeCoin = typeCoin;
		mGName = gName;
		mSalt = salt;
	}

	public void doXvuAddPackage() {
		// Records on the shared NativeVegaID instance which flow is under way, before the time
		// request starts.
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		// Parameters are built inside the callback because request_time and the sign both need the
		// time it returns.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				// set time back to class
				mRequestTime = time;
				NewApiBaseV1 doXvuAddPackage = new NewApiBaseV1("vxu_addpackage",new JSONConverter() {
					// Defers to the base converter, so no custom result class is chosen for this
					// action.
					@Override
					public Class getTypeClass(JSONObject dat) {
						return super.getTypeClass(dat);
					}
				}, mAct, mTag);

				ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem request_time = ParaItem.buildItem("request_time",mRequestTime);
				// The data field carries the URL-encoded ciphertext, while the sign is computed
				// over the raw ciphertext; EncriptData runs once for each form.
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

				// Service types other than VEGAID also send ServerId and AppId; VEGAID sends only
				// the shared set plus role fields.
				if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
					ParaItem server_id = ParaItem.buildItem("ServerId",NativeVegaID.getInstance().mServerId);
					ParaItem app_id = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
					
					doXvuAddPackage.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(client_key,
							request_time, data, sign, access_token,partner_id, refcode, device_id, merchanr_id,mode,
							server_id, roleId, roleName, app_id));
				} else {
					doXvuAddPackage.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(client_key,
							request_time, data, sign, access_token,partner_id, refcode, device_id, merchanr_id, mode,
							roleId,roleName));
				}

				// The response is handled by the listener field, which already exists because
				// field initializers run at construction.
				doXvuAddPackage.loadObject(listener);
			}
		});
	}

	/**
	 * Joins client key, product id, type, name, amount, coin type, amount again, local IP and
	 * client secret with '|' and triple-DES encrypts the result keyed by the client secret. For
	 * example key K, product P1, type T, name N, amount 100 and coin C give
	 * "K|P1|T|N|100|C|100|<ip>|<secret>" before encryption. With isEncodeUTF true the ciphertext
	 * is passed through the one-argument URLEncoder.encode, which uses the platform default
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
				+ mTypeCoin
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
	 * Takes an MD5 over client key, unencoded ciphertext, salt, local IP, request time and client
	 * secret joined by '|'; it reads mRequestTime, so it is only called after the time callback
	 * has set it.
	 */
	private String doSign(String dataEncrypt) {
		String rawData = NativeVegaID.getInstance().CLIENT_KEY + "|"+ dataEncrypt + "|" + mSalt + "|"+ VegaUtil.getLocalIpAddress() + "|"+ mRequestTime + "|"+ NativeVegaID.getInstance().CLIENT_SECRET;
		String sign = "";
			sign = VegaUtil.MD5(rawData);
		return sign;
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(final String message) {
			mAct.hideProgressDialog();
			// Transport failures are reported under code -404 with the message from the request
			// layer.
			mAct.showToastError(-404, message);
			
			GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", message);
			mAct.setLogEventFirebase("63", "VXU-ADD-PACKAGE-ERROR", "BILLING");
			
		}


		@Override
		public void onFinish(boolean isSuccess, VegaObject data,final VegaJsonV1 response) {
			mAct.hideProgressDialog();
			// Success logs analytics events, then refetches the balance so the host receives the
			// updated total.
			if (isSuccess) {
				mAct.setLogEventFirebase("64", "VXU-ADD-PACKAGE-SUCCESS", "BILLING");
 
				GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "SUCCESS",response.message);
 
				SDKHelper.logEventFacebookPayment("inapp://?action=vxu_addpackage", mRequestTime, mAmount);
				getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

					@Override
					public void onResult(int total_pay) {
						// The fetched total is stored on the shared account before onPayment reads
						// it back.
						NativeVegaID.getInstance().mAccount.mTotal_Pay = total_pay;
						try {
							if (NativeVegaID.getInstance().mPaymentListener != null) {

								// Status 0 tells the host the payment succeeded; the message is
								// read by re-parsing response.toString() as JSON, so if that parse
								// throws, finish() is skipped. With no listener set, no parse
								// happens and the activity still finishes.
								NativeVegaID
										.getInstance()
										.mPaymentListener
										.onPayment(
												0,
												new JSONObject(response
														.toString())
														.getString("message"),
												SDKHelper.VegaIDPaymentWay.VXU,
												NativeVegaID.getInstance().mAccount.mTotal_Pay);

							}
							mAct.finish();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});

			} else {
				mAct.setLogEventFirebase("63", "VXU-ADD-PACKAGE-ERROR", "BILLING");
				GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "ERROR", response.message);
				// Error -1 takes the same balance-refresh path as success but reports status -1;
				// the toast branch below still runs for it.
				if (response.error == -1) {
					getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

						@Override
						public void onResult(int total_pay) {	
							NativeVegaID.getInstance().mAccount.mTotal_Pay = total_pay;
							try {
								if (NativeVegaID.getInstance().mPaymentListener != null) {
									NativeVegaID
											.getInstance()
											.mPaymentListener
											.onPayment(
													-1,
													new JSONObject(response
															.toString())
															.getString("message"),
													SDKHelper.VegaIDPaymentWay.VXU,
													NativeVegaID.getInstance().mAccount.mTotal_Pay);
								}
								mAct.finish();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}
					});
				}

				// Codes -102 and -103 get localized messages and set isError; every other code,
				// including -1, shows the server's message.
				if (response.error == -102) {
					mAct.showToastError(-102,mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (response.error == -103) {
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				} else {
					try {
						// The message is again taken by re-parsing the response JSON; a parse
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
