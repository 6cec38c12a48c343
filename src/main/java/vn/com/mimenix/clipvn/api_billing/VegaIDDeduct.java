/*
 * Asks the billing server to deduct an amount of Vxu tied to a reference transaction. All inputs
 * arrive through the constructor, which also sets the static base URL. doDeduct waits for a time
 * value, then posts a triple-DES "data" field, an MD5 "sign", mode "client" and the plain
 * description. The listener hides the progress dialog and does nothing further on success. On
 * failure it shows an error toast, except for error -103, where it passes the same inputs to
 * VegaIDRefreshToken.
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
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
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

public class VegaIDDeduct implements ConstantAPI {
	private AddRequestTag mTag;
	private String mVxu;
	private String mDescription;
	private String mReferenceTransactionID;
	private String mRequestTime;
	private String mSalt;

	public VegaIDDeduct(NativeActivityBase act, AddRequestTag tag, String vxu,
			String description, String referenceTransID, String salt) {
		// Writes the regular billing host into the static ApplicationBase.baseUrl, which every
		// request built afterwards uses.
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		this.mAct = act;
		this.mTag = tag;
		this.mVxu = vxu;
		this.mDescription = description;
		this.mReferenceTransactionID = referenceTransID;
		this.mSalt = salt;
	}

	public void doDeduct() {
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		// mRequestTime is set from the callback before EncriptData and doSign read it, so the
		// request cannot be built before a time is available.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				mRequestTime = time;
				NewApiBaseV1 doDeduct = new NewApiBaseV1("billing/deduct",
						new JSONConverter() {
							@Override
							public Class getTypeClass(JSONObject mJsonObject) {

								return super.getTypeClass(mJsonObject);
							}
						}, mAct, mTag);

				ParaItem client_key = ParaItem.buildItem("client_key",
						NativeVegaID.CLIENT_KEY);
				ParaItem request_time = ParaItem.buildItem("request_time",
						mRequestTime);
				ParaItem data = ParaItem.buildItem("data", EncriptData(true));
				ParaItem sign = ParaItem.buildItem("sign",
						doSign(EncriptData(false)));
				ParaItem access_token = ParaItem.buildItem(
						"access_token",
						PreferenceUtil.getRememberAccessToken(mAct));
				// The description is sent in clear text as its own field and is not part of the
				// encrypted payload or the signature.
				ParaItem mode = ParaItem.buildItem("mode",
						"client");
				ParaItem description = ParaItem.buildItem("description",
						mDescription);
				doDeduct.setNeedCache(false)
						.setRequestMethod(Request.Method.POST)
						.setPara(
								RequestUtil.buildPara(client_key, mode,

								request_time, data, sign, access_token,
										description));
				doDeduct.loadObject(listener);
			}
		});
	}

	private NativeActivityBase mAct;

	/**
	 * Shared response handler; a network failure is logged and shown with code -404.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String error) {
			Log.e("error", error);
			mAct.hideProgressDialog();
			mAct.showToastError(-404, error);
		}

		@Override
		public void onFinish(boolean duLieuMoi, VegaObject obj,
				VegaJsonV1 jsonResponse) {
			mAct.hideProgressDialog();
			// When duLieuMoi is true, nothing happens beyond hiding the progress dialog, so the
			// caller gets no success callback from this class.
			if (!duLieuMoi) {
				if (jsonResponse.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError =-102;
				} else if (jsonResponse.error == -103) {
					// Error -103 builds a VegaIDRefreshToken with the same amount, description,
					// reference id and salt, labelled "deduct", instead of showing a toast.
					VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct,
							null, mVxu, mDescription, mReferenceTransactionID,
							mSalt, "deduct");
					doRefresh.doRefreshToken();
				} else {
					// A response without a "message" key prints a stack trace and shows no toast.
					try {
						mAct.showToastError(jsonResponse.error, new JSONObject(
								jsonResponse.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}

	};

	/**
	 * Builds the pipe-joined payload CLIENT_KEY|vxu|reference transaction id|local
	 * IP|CLIENT_SECRET and triple-DES encrypts it keyed by CLIENT_SECRET. mVxu is the string given
	 * to the constructor and is not validated; a null value appears as "null".
	 */
	private String EncriptData(boolean isUrlEncode) {
		/**
		 * (ClientKey|vxu_amount|transactionID|client_ip|ClientSecret)
		 */

		String res = "";
		String vxu = mVxu;
		String transactionId = mReferenceTransactionID;
		String client_ip = VegaUtil.getLocalIpAddress();
		String ClientSecret =  NativeVegaID.CLIENT_SECRET;
		String data = NativeVegaID.CLIENT_KEY + "|" + vxu + "|" + transactionId + "|"
				+ client_ip + "|" + ClientSecret;
		if (isUrlEncode) {
			res = URLEncoder
					.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data));
		} else {
			res = VegaUtil
					.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET,  data);
		}
		return res;
	}

	/**
	 * Returns the MD5 of CLIENT_KEY|data|salt|local IP|request_time|CLIENT_SECRET, where data is
	 * the un-encoded ciphertext.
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
