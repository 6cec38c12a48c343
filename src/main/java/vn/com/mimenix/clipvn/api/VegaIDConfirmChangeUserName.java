/*
 * Confirms a user-name change by POSTing the verification code to "VerifyChangeName". The code is
 * encrypted with triple DES under the client secret, verify_type is sent in the clear, and an MD5
 * signature covers both. The code, type and tag come through the constructor, and setTime must be
 * called before doConfirmChangeUserName because the time is both sent and signed. On success the
 * returned data replaces the shared NativeVegaID account and the activity returns to the foreign
 * or standard account screen. On failure the server message is shown as a toast.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class VegaIDConfirmChangeUserName implements ConstantAPI, Constant {
	private String mVerifyType;
	private String mCode;
	private String mRequestTime;
	private AddRequestTag mTag;

	private NativeActivityBase mAct;
	/**
	 * A transport error only hides the progress dialog; no message is shown to the user.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String s) {
			mAct.hideProgressDialog();
		}

		@Override
		public void onFinish(boolean b, VegaObject vegaObject, VegaJsonV1 vegaJsonV1) {
			mAct.hideProgressDialog();
			if (b) {
				SDKUtils.hideSoftKeyboard(mAct);
				Gson gson = new Gson();
				VegaIDAccountObject account = gson.fromJson(vegaJsonV1.data,VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = account;
				if(NativeVegaID.getInstance().isForeign)
					mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
				else mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
			}

			else mAct.showToast(vegaJsonV1.message);
		}
	};

	/**
	 * Sets the shared base URL by service type, then stores the activity, tag, verification code
	 * and verify type for the request.
	 */
	public VegaIDConfirmChangeUserName(NativeActivityBase act, AddRequestTag tag,String code,String vType){
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else ApplicationBase.baseUrl = SDKUtils.getUrl();
		this.mAct = act;
		this.mTag = tag;
		this.mCode = code;
		this.mVerifyType = vType;
	}

	public void setTime(String time){
		mRequestTime = time;
	}

	public void doConfirmChangeUserName(){
		// The converter always reports VegaIDAccountObject as the result type, whatever JSON
		// arrives.
		NewApiBaseV1 mDo = new NewApiBaseV1("VerifyChangeName", new JSONConverter() {

			@Override
			public Class getTypeClass(JSONObject jsonObject) {
				return VegaIDAccountObject.class;
			}
		}, mAct, mTag);


		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem access_token =  ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

		ParaItem verify_type =  ParaItem.buildItem("verify_type", mVerifyType);
		ParaItem data =  ParaItem.buildItem("data", EncriptData(true));
		// The signature is computed over the raw ciphertext, while the data parameter holds its
		// URL-encoded form.
		ParaItem sign =  ParaItem.buildItem("sign", doSign(EncriptData(false)));

		ParaItem mode = ParaItem.buildItem("mode", "client");

		mDo.setPara(RequestUtil.buildPara(client_key, request_time, mode, access_token, data, verify_type, sign))
				.setNeedCache(false).setRequestMethod(Request.Method.POST);
		mDo.loadObject(listener);
	}

	/**
	 * The plaintext is CLIENT_KEY|code|local IP|CLIENT_SECRET; b2 true URL-encodes the triple-DES
	 * output.
	 */
	private String EncriptData(boolean b2) {
		String mSource = NativeVegaID.getInstance().CLIENT_KEY + "|" +
				this.mCode + "|" + VegaUtil.getLocalIpAddress() + "|" +
				NativeVegaID.getInstance().CLIENT_SECRET;

		if (b2) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, mSource));
		}

		return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
				mSource);
	}

	/**
	 * Unlike the phone flow, the verify type sits between data and request time in the signed
	 * string, so changing the order changes the digest.
	 */
	private String doSign(String mData) {
		String src = NativeVegaID.getInstance().CLIENT_KEY + "|" + mData + "|" + this.mVerifyType + "|" +
				mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" +
				NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(src);
	}
}
