/*
 * Uploads a new avatar bitmap for the signed-in account and handles the reply itself. The caller
 * sets the time, tag and bitmap, then calls doChangeAvatar. That method sends the bitmap's string
 * form as data, with an MD5 sign over it, and recycles the bitmap. The private listener updates
 * the cached account in the NativeVegaID singleton, notifies its account listener and returns to
 * the account screen. On failure it shows the server's error, and for codes -102 and -103 it
 * clears the remembered token.
 */
package vn.com.mimenix.clipvn.api;

import android.graphics.Bitmap;
import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDChangeAvatar implements Constant, ConstantAPI {

	private AddRequestTag mTag;
	private NativeActivityBase mAct;
	private String mRequestTime;
	private Bitmap mAvatar;

	/**
	 * Sets the global ApplicationBase.baseUrl from the service type, like the other request
	 * classes, so the host is fixed when the object is built.
	 */
	public VegaIDChangeAvatar(NativeActivityBase act) {
		mAct = act;
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
	}

	public void setTime(String time) {
		mRequestTime = time;
	}

	public void setTag(AddRequestTag tag) {
		this.mTag = tag;
	}

	/**
	 * The bitmap must be set before doChangeAvatar, which recycles it. The same Bitmap therefore
	 * cannot be drawn or sent again after a request.
	 */
	public void setAvatar(Bitmap b) {
		this.mAvatar = b;
	}

	public void doChangeAvatar() {
		NewApiBaseV1 doChangeAvatar = new NewApiBaseV1("changeavatar",
				new JSONConverter() {
					@SuppressWarnings("rawtypes")
					public Class getTypeClass(org.json.JSONObject jobj) {
						return super.getTypeClass(jobj);
					};
				}, mAct, mTag);
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// The bitmap is converted to a string twice: once URL-encoded for the form value, and once
		// raw for the sign.
		ParaItem data = ParaItem.buildItem("data", URLEncoder
				.encode(VegaUtil.convertBitmapToString(mAvatar)));
		ParaItem sign = ParaItem.buildItem("sign", doSign(VegaUtil
				.convertBitmapToString(mAvatar)));
		// The recycle call comes after both conversions, because each conversion reads the
		// bitmap's pixels.
		mAvatar.recycle();
		ParaItem access_token = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));
		// Unlike the encrypted-data requests, this one also sends the local IP as a plain
		// client_ip parameter, next to the IP already hashed into the sign.
		ParaItem ip = ParaItem.buildItem("client_ip",
				VegaUtil.getLocalIpAddress());
		ParaItem mode = ParaItem.buildItem("mode", "client");

		doChangeAvatar.setNeedCache(false)
				.setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(client_key, ip, request_time, data, sign,
						mode, access_token));
		doChangeAvatar.loadObject(listener);
	}

	private String doSign(String data) {
		String s = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
				+ mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(s);
	}

	/**
	 * Shared callback for this request. Every outcome hides the progress dialog and logs a
	 * Firebase event: "6" on success, "5" on either kind of error.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String errorMess) {
			mAct.hideProgressDialog();

			mAct.showToastError(-404, errorMess);
			mAct.setLogEventFirebase("5", "CHANGE-AVATAR-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
			mAct.hideProgressDialog();
			if (success) {
				mAct.setLogEventFirebase("6", "CHANGE-AVATAR-SUCCESS", "ACCOUNT-INFORMATION");
				mAct.hideProgressDialog();
				if (NativeVegaID.getInstance().mAccount != null) {
					// The server returns the new avatar value in json.data. It is copied into the
					// cached account only when an account is loaded, so a null mAccount skips the
					// update.
					NativeVegaID.getInstance().mAccount.mAvatar = json.data;
				}
				if (NativeVegaID.getInstance().mShowAccountListener != null) {
					try {
						// The listener receives the "message" field, read by re-parsing the
						// response's string form. If that parse throws, the exception is only
						// printed, and the navigation below still runs.
						NativeVegaID
								.getInstance()
								.mShowAccountListener
								.onChanged(
										new JSONObject(json.toString())
												.getString("message"),
										NativeVegaID.getInstance().mAccount,
										SDKHelper.VegaIDUpdateAccountType.CHANGE_AVATAR);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Returns to the foreign or domestic account controller, depending on the
				// isForeign flag.
				if (NativeVegaID.getInstance().isForeign) {
					mAct.backHomeScreenContent(
							new VegaIDAccountControllerForeignFragment(), null);
				} else {
					mAct.backHomeScreenContent(
							new VegaIDFragmentAccountController(), null);
				}
			} else {
				mAct.setLogEventFirebase("5", "CHANGE-AVATAR-ERROR", "ACCOUNT-INFORMATION");
				// -102 marks a rejected access token. The remembered token is removed, so the next
				// call to getRememberAccessToken no longer returns it.
				if (json.error == -102) {
					mAct.showToastError(-102, mAct
							.getString(R.string.accesstoken_error));
					PreferenceUtil.removeRememberToken(mAct);
					mAct.isError = -102;
				} else if (json.error == -103) {
					// -103 means the session has expired. It shows its own message but clears the
					// token and sets mAct.isError to -102, the same as the token case.
					mAct.showToastError(-103, mAct
							.getString(R.string.phienlamviechethan));
					PreferenceUtil.removeRememberToken(mAct);
					mAct.isError = -102;

				} else {
					// Any other code is shown with the response's "message" field. If the JSON
					// parse fails, no toast appears and the trace is only printed.
					try {
						mAct.showToastError(
								json.error,
								new JSONObject(json.toString())
										.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};
}
