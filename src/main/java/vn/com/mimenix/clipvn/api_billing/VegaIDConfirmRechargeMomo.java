/*
 * Confirms a MoMo recharge with the billing server and, when it succeeds, adds the recharged
 * amount to the balances kept on the NativeVegaID singleton. The caller creates the object with an
 * activity, sets the order number, status, transaction id, salt, amount and tag, then calls
 * doConfirm. doConfirm waits for a time value, builds a triple-DES "data" field and an MD5 "sign"
 * over it, and posts them. The shared listener then hides the progress dialog and either updates
 * the balances and closes the activity or shows an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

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

public class VegaIDConfirmRechargeMomo implements ConstantAPI {
	private AddRequestTag mTag;
	private String mOrderNo;
	private String mStatus;
	private String mTransId;
	private String mSalt;
	private String mRequestTime;
	private int mAmount;

	public VegaIDConfirmRechargeMomo(NativeActivityBase act) {
		// ApplicationBase.baseUrl is static, so the ZenID or regular billing host chosen here
		// stays in force for every later request until some other constructor overwrites it;
		// create this object just before calling doConfirm.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		this.mAct = act;
	}

	public void setTag(AddRequestTag tag) {
		this.mTag = tag;
	}

	public void setOrderNo(String orderNo) {
		this.mOrderNo = orderNo;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public void setTransId(String transId) {
		this.mTransId = transId;
	}

	public void setSalt(String salt) {
		this.mSalt = salt;
	}

	public void setAmount(int amount) {
		this.mAmount = amount;
	}

	public void doConfirm() {
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		// The request is built only inside this callback, and the setter fields are read at that
		// moment rather than when doConfirm is called, so every setter must run before the
		// callback fires.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				// mRequestTime has to be assigned before EncriptData and doSign run, because the
				// sign covers it and the same value is sent as request_time.
				mRequestTime = time;
				NewApiBaseV1 doGetProduct = new NewApiBaseV1(
						"RechargeMomoConfirm", new JSONConverter() {
							@Override
							public Class getTypeClass(JSONObject mJsonObject) {

								return super.getTypeClass(mJsonObject);
							}
						}, mAct, mTag);

				ParaItem client_key = ParaItem.buildItem("client_key",
						NativeVegaID.CLIENT_KEY);
				ParaItem request_time = ParaItem.buildItem("request_time",
						mRequestTime);
				// The posted "data" is the URL-encoded ciphertext, while "sign" is computed over
				// the raw ciphertext from a second EncriptData(false) call with the same inputs.
				ParaItem data = ParaItem.buildItem("data", EncriptData(true));
				ParaItem app_id = ParaItem.buildItem("AppId",
						NativeVegaID.getInstance().mAppId);
				ParaItem sign = ParaItem.buildItem("sign",
						doSign(EncriptData(false)));
				ParaItem access_token = ParaItem.buildItem(
						"access_token",
						PreferenceUtil.getRememberAccessToken(mAct));
				doGetProduct.setNeedCache(false).setRequestMethod(Request.Method.POST)
						.setPara(RequestUtil.buildPara(client_key,app_id,

								request_time, data, sign, access_token));
				doGetProduct.loadObject(listener);
			}
		});
	}

	private NativeActivityBase mAct;

	/**
	 * Built once per instance and handed to loadObject; it reads mAct and mAmount only when the
	 * response arrives.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String error) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, error);
		}

		@Override
		public void onFinish(boolean duLieuMoi, VegaObject obj,
				VegaJsonV1 jsonResponse) {
			mAct.hideProgressDialog();
			// A fresh result and error code -1 take identical success paths.
			if (duLieuMoi) {
				if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
					// The ZenID balance is stored as a string, parsed, increased by mAmount
					// divided by mRateRecharge and written back. For example, "10.0" plus 20000 /
					// 1000 gives "30.0". A null or non-numeric mZenAmount makes Double.parseDouble
					// throw.
					double Zen = (double) (Double.parseDouble(NativeVegaID
							.getInstance().mZenAmount))
							+ (double) (mAmount / NativeVegaID.getInstance().mRateRecharge);
					NativeVegaID.getInstance().mZenAmount = Zen + "";
				}
				NativeVegaID.getInstance().mAccount.mTotal_Pay += mAmount;
				mAct.finish();
			} else {
				if (jsonResponse.error == -1) {
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
						double Zen = (double) (Double.parseDouble(NativeVegaID
								.getInstance().mZenAmount))
								+ (double) (mAmount / NativeVegaID
										.getInstance().mRateRecharge);
						NativeVegaID.getInstance().mZenAmount = Zen + "";
					}
					NativeVegaID.getInstance().mAccount.mTotal_Pay += mAmount;
					mAct.finish();
				} else if (jsonResponse.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError =-102;
				} else if (jsonResponse.error == -103) {
					mAct.showToastError(-103,mAct.getString(R.string.phienlamviechethan));
					mAct.isError =-102;

				} else {
					// If the response has no "message" key, the JSONException is only logged and
					// no toast appears.
					try {
						mAct.showToastError(jsonResponse.error, new JSONObject(
								jsonResponse.toString()).getString("message"));
					} catch (JSONException e) {
						Log.e("exception", e.toString());
					}
				}

			}

		}

	};

	/**
	 * Joins CLIENT_KEY, order number, status, transaction id, local IP and CLIENT_SECRET with "|"
	 * in the layout shown in the comment, then triple-DES encrypts the result keyed by
	 * CLIENT_SECRET. Java string concatenation writes an unset field as "null". Pass true for the
	 * form field and false for the value to be signed.
	 */
	private String EncriptData(boolean isUrlEncode) {
		/**
		 * (ClientKey|orderNo|status|tranid|clientIP|ClientSecret)
		 */

		String res = "";
		String orderNo = mOrderNo;
		String status = mStatus;
		String tranid = mTransId;
		String client_ip = VegaUtil.getLocalIpAddress();
		String ClientSecret = NativeVegaID.CLIENT_SECRET;
		String data = NativeVegaID.CLIENT_KEY + "|" + orderNo + "|" + status + "|"
				+ tranid + "|" + client_ip + "|" + ClientSecret;
		if (isUrlEncode) {
			res = URLEncoder
					.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
		} else {
			res = VegaUtil
					.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
		}
		return res;
	}

	/**
	 * Returns the MD5 of CLIENT_KEY|data|salt|local IP|request_time|CLIENT_SECRET, so mSalt and
	 * mRequestTime must be set before it is called.
	 */
	private String doSign(String data) {
		/**
		 * (ClientKey|data|salt|client_ip|request_time|ClientSecret)
		 */
		String client_key = NativeVegaID.CLIENT_KEY;
		String salt = mSalt;
		String client_ip = VegaUtil.getLocalIpAddress();
		String request_time = mRequestTime;
		String client_secret = NativeVegaID.CLIENT_SECRET;
		String mString = client_key + "|" + data + "|" + salt + "|" + client_ip
				+ "|" + request_time + "|" + client_secret;
		return VegaUtil.MD5(mString);
	}
}
