/*
 * Confirms a phone-number change by POSTing to "verifymobile". The new number, both verification
 * codes and the identity card are triple-DES encrypted under the client secret and signed with an
 * MD5 digest. Callers set the fields and tag, then call doConfirmChangePhone, and the inner
 * listener handles the reply. On success it replaces the shared NativeVegaID account and either
 * reports to the verify listener and finishes the activity, or notifies the account-change
 * listener and returns to the account screen. Error -102 clears the remembered token, and -103
 * fetches a time and hands every field to VegaIDRefreshToken.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

public class VegaIDConfirmChangePhone implements ConstantAPI {
	private String mNewMobile;
	private String mCodeNewMobile;
	private String mCodeOldMobile;
	private NativeActivityBase mAct;
	/**
	 * This value is sent as request_time and also goes into the signature, so it must be set
	 * before doConfirmChangePhone.
	 */
	private String mRequestTime;
	/**
	 * Selects the success path: true reports to mVerifyListener and closes the activity, false
	 * notifies mShowAccountListener and navigates back.
	 */
	private boolean isVerifyAction;
	private String mIdentityCard;

	private AddRequestTag mTag;

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String s) {

			// This is a transport-level failure, so no server code is available; the toast uses
			// -404 with the error text.
			mAct.hideProgressDialog();
			mAct.showToastError(-404,s);
			mAct.setLogEventFirebase("15", "CONFIRM-CHANGE-PHONE-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject vegaObject, VegaJsonV1 vegaJsonV1) {
			mAct.hideProgressDialog();
			if (isSuccess) {
				mAct.setLogEventFirebase("16", "CONFIRM-CHANGE-PHONE-SUCCESS", "ACCOUNT-INFORMATION");
				SDKUtils.hideSoftKeyboard(mAct);
				Gson gson = new Gson();
				// The data field of the reply is parsed with Gson and overwrites the singleton's
				// current account.
				VegaIDAccountObject account = gson.fromJson(vegaJsonV1.data,VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = account;

				try {
					if(isVerifyAction){
						// The message is read by parsing the whole reply's string form as JSON
						// again; a parse failure is caught below, which skips the finish or the
						// navigation.
						if(NativeVegaID.getInstance().mVerifyListener != null)
							NativeVegaID.getInstance().mVerifyListener.onResult(new JSONObject(vegaJsonV1.toString()).getString("message"), NativeVegaID.getInstance().mAccount, NativeVegaID.getInstance().mVerifyType);
						mAct.finish();
					}else{
						if(NativeVegaID.getInstance().mShowAccountListener != null)
							NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(vegaJsonV1.toString()).getString("message"), NativeVegaID.getInstance().mAccount,SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE);
						// Foreign accounts return to the foreign account fragment, and all others
						// return to the standard one.
						if(NativeVegaID.getInstance().isForeign)
							mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
						else mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				mAct.setLogEventFirebase("15", "CONFIRM-CHANGE-PHONE-ERROR", "ACCOUNT-INFORMATION");
				// Code -102 means the access token was rejected: the remembered token is removed,
				// the activity is marked with -102, and any onTokenExpired callback is told which
				// flow failed.
				if (vegaJsonV1.error == -102) {
					mAct.showToastError(-102,mAct.getString(R.string.accesstoken_error));
					PreferenceUtil.removeRememberToken(mAct);
					mAct.isError = -102;
					if(NativeVegaID.getInstance().onTokenExpired != null){
						NativeVegaID.getInstance().onTokenExpired.onToken(-102, mAct.getString(R.string.accesstoken_error), TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT);
					}

				} else if (vegaJsonV1.error == -103) {
					// Code -103 first obtains a time string, then copies every field of this
					// request into VegaIDRefreshToken under the flag CONFIRM_PHONE.
					SDKUtils.setOnTime(mAct, new OnTimeListener() {
						@Override
						public void onResult(String time) {
							VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
							refreshToken.setFlag("CONFIRM_PHONE");
							refreshToken.setMobile(mNewMobile);
							refreshToken.setNewCode(mCodeNewMobile);
							refreshToken.setOldCode(mCodeOldMobile);
							refreshToken.setTime(time);
							refreshToken.setVerifyAction(isVerifyAction);
							refreshToken.setIdentityCard(mIdentityCard);
							refreshToken.doRefreshToken();
						}
					});

				} else try {
					// Any other code shows the server's message with that code; a reply without a
					// "message" key only prints a stack trace.
					mAct.showToastError(vegaJsonV1.error, new JSONObject(vegaJsonV1.toString()).getString("message"));
				} catch (JSONException e) {e.printStackTrace();}
			}
        }
   };
	/**
	 * Like the other API classes, this constructor rewrites the shared ApplicationBase.baseUrl
	 * according to the service type.
	 */
	public VegaIDConfirmChangePhone(NativeActivityBase act){
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else ApplicationBase.baseUrl = SDKUtils.getUrl();
		mAct = act;
	}
	public void setTime(String time){
		mRequestTime = time;
	}
	public void setVerifyAction(boolean verify){
		this.isVerifyAction = verify;
	}
	public void setNewMobile(String mobile){
		mNewMobile = mobile;
	}
	public void setCodeOld(String code){
		mCodeOldMobile = code;
	}
	public void setCodeNew(String code){
		mCodeNewMobile = code;
	}
	public void setTag(AddRequestTag tag){
		this.mTag = tag;
	}
	
	public void setIdentityCard(String i){
		this.mIdentityCard = i;
	}
	
	
	public void doConfirmChangePhone(){
		NewApiBaseV1 mDo = new NewApiBaseV1("verifymobile", new JSONConverter() {
			
			@Override
			public Class getTypeClass(JSONObject jsonObject) {
				return super.getTypeClass(jsonObject);
			}
		}, mAct, mTag);

		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem access_token =  ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		// The data parameter carries the URL-encoded ciphertext, while the signature is computed
		// over the raw ciphertext, so EncriptData runs twice with different flags.
		ParaItem data =  ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign =  ParaItem.buildItem("sign", doSign(EncriptData(false)));

		// The mode is always "client", and access_token comes from the remembered preference
		// rather than a field.
		ParaItem mode = ParaItem.buildItem("mode", "client");
		

		mDo.setPara(RequestUtil.buildPara(client_key, request_time, mode, access_token, data, sign))
				.setNeedCache(false).setRequestMethod(Request.Method.POST).loadObject(listener);
			
	}

	/**
	 * Joins CLIENT_KEY, new mobile, new code, old code, identity card, local IP and CLIENT_SECRET
	 * with "|" in that order and encrypts the result with triple DES using CLIENT_SECRET. A field
	 * that was never set is concatenated as "null". When b2 is true the ciphertext is URL-encoded
	 * for the request body.
	 */
	private String EncriptData(boolean b2) {
		String mSource = NativeVegaID.getInstance().CLIENT_KEY + "|" +
				this.mNewMobile + "|" + mCodeNewMobile + "|" + mCodeOldMobile + "|" + mIdentityCard + "|" + 
						VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;

		if (b2) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, mSource));
		}

		return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
				mSource);
	}
	
	/**
	 * The MD5 input is CLIENT_KEY|data|request time|local IP|CLIENT_SECRET. The IP is read again
	 * here, separately from the read inside EncriptData.
	 */
	private String doSign(String mData) {
		String src = NativeVegaID.getInstance().CLIENT_KEY + "|" + mData + "|" +
				mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" +
				NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(src);
	}
}
