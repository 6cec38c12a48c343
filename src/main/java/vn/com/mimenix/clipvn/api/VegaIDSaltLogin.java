/*
 * Fetches a one-time salt from the account server and then starts the login, registration or
 * payment request chosen by a numeric screen code, handing that salt to the request. Callers fill
 * the instance through one of many constructors or through setters, call setTime, and then call
 * getSalt. getSalt posts the encrypted and signed account, or the device id for screen 3, to
 * authorize/salt. The private listener stores the returned salt on the NativeVegaID singleton and
 * switches on mScreen to build the follow-up request. For screen 0, listenerLogin then handles the
 * login result: it saves the account, notifies the registered login listener and moves to the next
 * screen.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;
import com.android.volley.Request;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api_billing.GabaIDATM;
import vn.com.mimenix.clipvn.api_billing.GabaIDPaymentByCard;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDAddPackageCard;
import vn.com.mimenix.clipvn.api_billing.VegaIDCardAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDCardAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeGoogleBilling;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeMomo;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeVxuMomo;
import vn.com.mimenix.clipvn.api_billing.VegaIDDeduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoPurchaseInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoPurchasePackageInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoRechargeVxuInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeMobileInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargePackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDTopup;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDWalletAddPackage;
import vn.com.mimenix.clipvn.api_billing.ZenIDAddCoin;
import vn.com.mimenix.clipvn.api_billing.ZenIDCardAddCoin;
import vn.com.mimenix.clipvn.api_billing.ZenIDConfirmRechargeMomo;
import vn.com.mimenix.clipvn.api_billing.ZenIDMomoPurchaseInit;
import vn.com.mimenix.clipvn.api_billing.ZenIDVxuAddCoin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.SaltObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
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

public class VegaIDSaltLogin implements ConstantAPI {

	/**
	 * Activity behind every request built here; both listeners also use it to hide the progress
	 * dialog, show toasts, log events and navigate.
	 */
	private NativeActivityBase mAct;

	/**
	 * Request tag passed to the salt request and to many billing requests; it stays null when the
	 * object is built by a constructor that takes no tag.
	 */
	private AddRequestTag mTag;
	/**
	 * Amount as text. Cases 19, 25 and 32 run it through Integer.parseInt, so for those screens it
	 * must hold a plain decimal integer such as "50000", or a NumberFormatException is thrown out
	 * of the salt callback.
	 */
	private String mAmount;

	/**
	 * mAccount is the value getSalt encrypts and signs on every screen except 3; mGName goes on to
	 * package requests, and most constructors give both the same value.
	 */
	private String mAccount, mGName;

	/**
	 * Operation selector: getSalt switches to the device id when it is 3, and the salt listener
	 * maps 0 to 36 onto follow-up requests; any other value still fetches and stores a salt but
	 * sends nothing after it.
	 */
	private int mScreen;

	/**
	 * Read only by case 17, which passes it to VegaIDRechargePackage.
	 */
	private String mUrl;

	/**
	 * Caller's own result listener; the salt request reports to the private listener instead, and
	 * only cases 16, 17, 18, 24, 27 and 30 forward this one.
	 */
	private LoadObjectListenerV1 mListenerLoadObject;

	/**
	 * mCode is read by case 26 and mEmail by cases 1, 2 and 26; mUserName is read only by case 0,
	 * mPassword by cases 0 and 1.
	 */
	private String mCode, mEmail, mUserName, mPassword;

	/**
	 * Amount for the vxu-based cases 7, 8, 9, 13, 15, 22, 23, 24, 34 and 36.
	 */
	private String mVxu;

	/**
	 * Used by cases 8 and 9; mTransID is also sent by the confirm steps in cases 19, 25 and 32.
	 */
	private String mDescription, mTransID;

	/**
	 * Product fields feed cases 6, 10, 11 and 12; mTypeCoin is read only by case 6.
	 */
	private String mProductID, mProductName, mProductType, mTypeCoin;
	/**
	 * Passed as the same argument to the visa, wallet and ATM package requests in cases 10, 11 and
	 * 12.
	 */
	private String mVisa;
	/**
	 * Card code, serial and type, forwarded by cases 4, 5, 21, 28 and 33.
	 */
	private String mCardCode, mCardSerial, mCardType;
	/**
	 * Item id for cases 16 and 17, and the product id in the case 30 billing confirmation.
	 */
	private String mItemID;
	private String mQuantity;
	/**
	 * Attribution values forwarded by the login and registration cases 0, 1, 3 and 20; mTypeLogin
	 * is read only by case 20.
	 */
	private String mAdsCampaignId, mChannelId, mVersion, mPlatform, mTypeLogin;
	/**
	 * Request time, sent as request_time and mixed into the signature. It must be set through
	 * setTime before getSalt; otherwise string concatenation signs the literal text null. The
	 * login listener also logs it as the event's "date time".
	 */
	private String mRequestTime;
	/**
	 * Forwarded only by case 2, the phone registration request.
	 */
	private boolean isResendStatus;

	/**
	 * mOrderNo and mStatus feed the confirm steps in cases 19, 25 and 32; case 30 also sends
	 * mOrderNo as the order id.
	 */
	private String mOrderNo, mStatus;

	/**
	 * Identity card code. Case 1 forwards this field and the two after it only when the code is
	 * non-empty.
	 */
	private String cmtCode;
	private String cmtDate;
	private String cmtAddress;
	/**
	 * Forwarded by case 1 only when it is non-null and non-empty.
	 */
	private String birthday;
	/**
	 * Purchase payload and its signature, both forwarded only by case 30.
	 */
	private String mPurchaseData, mSignature;

	/**
	 * Sent with the card and ATM payments in cases 28 and 29.
	 */
	private String mAppName;

	/**
	 * Every constructor starts by pointing the static ApplicationBase.baseUrl at the ZenID host or
	 * the default host, chosen from the singleton's service type. Because that field is static,
	 * the choice is process-wide and the most recently built instance decides it. This constructor
	 * stores only the activity, so all other fields must come from setters.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		mAct = activity;
	}

	/**
	 * Must be called before getSalt, because getSalt signs and sends this value.
	 */
	public void setTime(String time) {
		mRequestTime = time;
	}

	public void setCmtCode(String cmtCode) {
		this.cmtCode = cmtCode;
	}

	public void setCmtDate(String cmtDate) {
		this.cmtDate = cmtDate;
	}

	public void setCmtAddress(String cmtAddress) {
		this.cmtAddress = cmtAddress;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setPurchaseData(String data) {
		mPurchaseData = data;
	}

	public void setSignature(String signature) {
		mSignature = signature;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public void setResendStatus(boolean status) {
		isResendStatus = status;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public void setVxu(String vxu) {
		mVxu = vxu;
	}

	public void setCardCode(String cardCode) {
		mCardCode = cardCode;
	}

	public void setCardSerial(String cardSerial) {
		mCardSerial = cardSerial;
	}

	public void setCardType(String cardType) {
		mCardType = cardType;
	}

	public void setTypeLogin(String typeLogin) {
		mTypeLogin = typeLogin;
	}

	public void setQuantity(String quantity) {
		mQuantity = quantity;
	}

	/**
	 * Parameters come in the order id, type, name, which differs from the order of the product
	 * constructors.
	 */
	public void setProduct(String productId, String productType, String productName) {
		mProductID = productId;
		mProductType = productType;
		mProductName = productName;
	}

	public void setItemId(String itemId) {

		mItemID = itemId;
	}

	/**
	 * Stored in mEmail; cases 1, 2 and 26 forward it as an email or phone.
	 */
	public void setMailOrPhone(String mailphone) {
		mEmail = mailphone;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public void setCampaignId(String campaignId) {
		mAdsCampaignId = campaignId;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	/**
	 * Sets the login name read by case 0 only; the value that is signed comes from setAccount.
	 */
	public void setUsername(String username) {
		mUserName = username;
	}

	public void setPass(String pass) {
		mPassword = pass;
	}

	public void setScreen(int screen) {
		mScreen = screen;
	}

	public void setAmount(String amount) {
		mAmount = amount;
	}

	/**
	 * Sets the value that getSalt encrypts and signs.
	 */
	public void setAccount(String account) {
		mAccount = account;
	}

	public void setGname(String gname) {
		mGName = gname;
	}

	public void setListener(LoadObjectListenerV1 listener) {
		mListenerLoadObject = listener;
	}

	public void setOrderNo(String orderNo) {
		this.mOrderNo = orderNo;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public void setTransId(String transId) {
		this.mTransID = transId;
	}

	/**
	 * Copies gName into both mAccount and mGName, so the game name is also the value that is
	 * signed.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, int screen, AddRequestTag tag, String url,
			String amount, String gName,
			LoadObjectListenerV1 listener) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		mAct = activity;
		mTag = tag;
		mAmount = amount;
		mAccount = gName;
		mGName = gName;
		mScreen = screen;
		mUrl = url;
		mListenerLoadObject = listener;
	}

	/**
	 * Fills every field case 17 reads: url, item, quantity, amount, name and the caller's
	 * listener.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, int screen, AddRequestTag tag, String url,
			String itemID, String quantity, String amount, String gName,
			LoadObjectListenerV1 listener) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		mAct = activity;
		mTag = tag;
		mItemID = itemID;
		mAmount = amount;
		mQuantity = quantity;
		mAccount = gName;
		mGName = gName;
		mScreen = screen;
		mUrl = url;
		mListenerLoadObject = listener;
	}

	/**
	 * The account also becomes mGName; the vxu amount serves the vxu cases such as 7 and 36.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String account, String vxu,
			int screen) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		mAct = activity;
		mTag = tag;
		mAccount = account;
		mVxu = vxu;
		mGName = account;
		mScreen = screen;
	}

	/**
	 * Fills the product, amount and visa fields that cases 10, 11 and 12 send; mGName repeats the
	 * account.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String account, String productID, String productType, String productName,
			String amount, String visa, int screen) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		mAct = activity;
		mTag = tag;
		mAccount = account;
		mProductID = productID;
		mProductType = productType;
		mProductName = productName;
		mAmount = amount;
		mVisa = visa;
		mGName = account;
		mScreen = screen;
	}

	/**
	 * Fills vxu, description and transaction id for the deduct and topup cases 8 and 9; mGName
	 * stays null.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, int screen, String vxu,
			String des, String transID, String account) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity;
		mTag = tag;
		mAccount = account;
		mVxu = vxu;
		mDescription = des;
		mTransID = transID;
		mScreen = screen;
	}

	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, int screen, String vxu,
			String account) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity;
		mTag = tag;
		mAccount = account;
		mVxu = vxu;
		mScreen = screen;
	}

	/**
	 * Keeps the account, the card fields and gNameAddCoin, which are the fields the card cases 4,
	 * 5, 21 and 33 read.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String account, int screen,
			String cardCodeAddCoin,
			String cardSerialAddCoin,
			String cardTypeAddCoin,
			String gNameAddCoin,
			String payCodeAddCoin,
			String roleIDAddCoin,
			String roleNameAddCoin) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity;
		mTag = tag;
		mAccount = account;
		mCardCode = cardCodeAddCoin;
		mCardSerial = cardSerialAddCoin;
		mCardType = cardTypeAddCoin;
		mGName = gNameAddCoin;

		mScreen = screen;
	}

	/**
	 * Suited to login: the account is what gets signed, while user and pass become mUserName and
	 * mPassword for case 0.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, String account, AddRequestTag tag,
			String user, String pass, int screen) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity;
		mAccount = account;
		mTag = tag;
		mUserName = user;
		mPassword = pass;
		mScreen = screen;
	}

	/**
	 * Combines the product fields with card details and a separate game name.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String account, String productID,
			String productType, String productName,
			String amount, String cardcode, String cardSerial, String cardType, String gName, int screen) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity;
		mTag = tag;
		mAccount = account;
		mProductID = productID;
		mProductName = productName;
		mProductType = productType;
		mAmount = amount;
		mCardCode = cardcode;
		mCardSerial = cardSerial;
		mCardType = cardType;
		mGName = gName;
		mScreen = screen;
	}

	/**
	 * Copies gName into mAccount as well, and stores typeCoin, which only case 6 reads.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, int screen, String productID,
			String productType, String productName, String amount, String typeCoin, String gName) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity;
		mTag = tag;
		mAccount = gName;
		mProductID = productID;
		mProductName = productName;
		mProductType = productType;
		mAmount = amount;
		mTypeCoin = typeCoin;
		mGName = gName;
		mScreen = screen;
	}

	/**
	 * Puts the user name into mAccount, not mUserName, which matches what case 1 registration
	 * reads along with mPassword and mEmail.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity_, String user_, String pass_, String email_, int screen) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity_;
		mAccount = user_;
		mPassword = pass_;
		mEmail = email_;
		mScreen = screen;
	}

	/**
	 * The mobile number becomes the signed account, and the code is kept for the case 26
	 * confirmation.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity_, String mobile_, String code, int screen) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity_;
		mScreen = screen;
		mAccount = mobile_;
		mCode = code;
	}

	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, int screen, String account) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity;
		mTag = tag;
		mScreen = screen;
		mAccount = account;
	}

	/**
	 * Of its arguments, only username (stored as mAccount), email and type_login are kept.
	 */
	public VegaIDSaltLogin(NativeActivityBase activity, AddRequestTag tag, String id, String username, String name,
			String gender, String email, String token, String type_login, int screen) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		else
			ApplicationBase.baseUrl = SDKUtils.getUrl();

		mAct = activity;
		mTag = tag;
		mScreen = screen;
		mAccount = username;
		mEmail = email;
		mTypeLogin = type_login;
	}

	/**
	 * Sends a POST to authorize/salt with caching turned off, so every call asks the server for a
	 * new salt. The reply is converted to SaltObject and delivered to the private listener.
	 */
	public void getSalt() {

		NewApiBaseV1 getSalt = new NewApiBaseV1("authorize/salt", new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject jsonData) {
				return SaltObject.class;
			}
		}, mAct, mTag);

		NativeVegaID.getInstance();
		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY);
		ParaItem data, sign;
		// device registration signs the device id instead of the account
		if (mScreen == 3) {
			// Example: with device id D and time T, data encrypts "KEY|D|IP|SECRET" and sign
			// hashes "KEY|D|T|IP|SECRET".
			data = ParaItem.buildItem("data", EncripData(VegaUtil.getDeviceId(mAct)));
			sign = ParaItem.buildItem("sign", Sign(VegaUtil.getDeviceId(mAct), mRequestTime));
		} else {
			// On every other screen the account is encrypted and also signed together with
			// mRequestTime.
			data = ParaItem.buildItem("data", EncripData(mAccount));
			sign = ParaItem.buildItem("sign", Sign(mAccount, mRequestTime));
		}
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem mode = ParaItem.buildItem("mode", "client");

		// The server checks sign against these same account and time values, so data, request_time
		// and sign must come from one consistent set of inputs.
		getSalt.setPara(RequestUtil.buildPara(client_key, data, request_time, mode, sign))
				.setRequestMethod(Request.Method.POST)
				.setNeedCache(false);

		getSalt.loadObject(listener);
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		// Network failure: no screen operation runs, and the user sees the message with code -404.
		@Override
		public void onRequestError(String message) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object, final VegaJsonV1 response) {

			if (isSuccess) {

				// The salt is kept on the singleton for later use and also passed straight to the
				// follow-up request.
				NativeVegaID.getInstance().mSalt = response.data;

				switch (mScreen) {
					case 0:

						// Cases 0, 1, 2, 3, 20 and 26 first fetch a fresh time through
						// SDKUtils.setOnTime and build their request inside that callback, so the
						// follow-up carries the new time rather than mRequestTime.
						SDKUtils.setOnTime(mAct, new OnTimeListener() {
							@Override
							public void onResult(String time) {
								VegaIDLogin doLogin = new VegaIDLogin(mAct);
								doLogin.setSalt(response.data);
								// Uses mUserName, not the signed mAccount; listenerLogin receives
								// the outcome of this login.
								doLogin.setAccount(mUserName);
								doLogin.setTime(time);
								doLogin.setPassword(mPassword);
								doLogin.setListener(listenerLogin);
								doLogin.setAdsCampaign(mAdsCampaignId);
								doLogin.setChannelId(mChannelId);
								doLogin.setVersion(mVersion);
								doLogin.setPlatform(mPlatform);
								doLogin.doLogin();

							}
						});
						break;
					case 1:
						SDKUtils.setOnTime(mAct, new OnTimeListener() {
							@Override
							public void onResult(String time) {
								VegaIDRegisterNormal doRegister = new VegaIDRegisterNormal(mAct);
								doRegister.setUsername(mAccount);
								if (birthday != null && !birthday.isEmpty())
									doRegister.setBirthday(birthday);
								// The card date and address travel only with a non-empty card
								// code, so a date set without a code is dropped.
								if (cmtCode != null && !cmtCode.isEmpty()) {
									doRegister.setCmtCode(cmtCode);
									doRegister.setCmtDate(cmtDate);
									doRegister.setCmtAddress(cmtAddress);
								}

								doRegister.setPassword(mPassword);
								doRegister.setTime(time);
								doRegister.setEmailOrPhone(mEmail);
								doRegister.setSalt(response.data);
								doRegister.setAdsCampaign(mAdsCampaignId);
								doRegister.setChannelId(mChannelId);
								doRegister.setVersion(mVersion);
								doRegister.setPlatform(mPlatform);
								doRegister.doRegister();
							}

						});
						break;
					case 2:
						SDKUtils.setOnTime(mAct, new OnTimeListener() {
							@Override
							public void onResult(String time) {
								VegaIDRegisterPhone registerPhone = new VegaIDRegisterPhone(mAct);
								registerPhone.setMailPhone(mEmail);
								registerPhone.setSalt(response.data);
								registerPhone.setTime(time);
								registerPhone.setResendStatus(isResendStatus);
								registerPhone.doRegisterPhone();

							}
						});
						break;
					case 3:
						SDKUtils.setOnTime(mAct, new OnTimeListener() {
							@Override
							public void onResult(String time) {
								VegaIDRegisterDevice device = new VegaIDRegisterDevice(mAct);
								device.setCampaignId(mAdsCampaignId);
								device.setChannelId(mChannelId);
								device.setVersion(mVersion);
								device.setTime(time);
								device.setPlatform(mPlatform);
								device.setSalt(response.data);
								device.doRegisterDevice();
							}
						});
						break;
					case 4:
						// Utils.isClip picks between the coin top-up and the package purchase for
						// the same card data.
						if (Utils.isClip(mAct))
							new VegaIDCardAddCoin(mAct, mTag, mCardCode, mCardSerial, mCardType, response.data).doAddPackage();
						else
							new VegaIDAddPackageCard(mAct, mTag, mAmount, mCardCode, mCardSerial, mCardType, response.data)
									.doAddPackage();
						break;
					case 5:
						new VegaIDCardAddCoin(mAct, mTag, mCardCode, mCardSerial, mCardType, response.data)
								.doAddPackage();
						break;
					case 6:
						new VegaIDVxuAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mTypeCoin, mGName,
								response.data).doXvuAddPackage();
						break;
					case 7:
						new VegaIDVxuAddCoin(mAct, mTag, mVxu, mAccount, response.data).doXvuAddCoin();
						break;
					case 8:
						new VegaIDDeduct(mAct, mTag, mVxu, mDescription, mTransID, response.data).doDeduct();
						break;
					case 9:
						new VegaIDTopup(mAct, mTag, mVxu, mDescription, mTransID, response.data).doPopup();
						break;
					case 10:
						new VegaIDVisaAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGName,
								response.data).doVisaAddPackage();
						break;
					case 11:
						new VegaIDWalletAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGName,
								response.data).doWalletAddPackage();
						break;
					case 12:
						new VegaIDATMAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGName,
								response.data).doATMAddPackage();
						break;
					case 13:
						// Case 13 sends mVxu with "wallet_addcoin", while case 14 sends mAmount
						// with "visa_addcoin"; both add the singleton's mPlayer.
						new VegaIDAddCoin(mAct, mTag, "wallet_addcoin", mVxu,
								NativeVegaID.getInstance().mPlayer, response.data).doWalletAddCoin();
						break;
					case 14:
						new VegaIDAddCoin(mAct, mTag, "visa_addcoin", mAmount,
								NativeVegaID.getInstance().mPlayer, response.data).doWalletAddCoin();
						break;
					case 15:

						// Case 34 builds the same VegaIDATMAddCoin request from the same fields.
						VegaIDATMAddCoin doATMAddcoin = new VegaIDATMAddCoin(mAct);
						doATMAddcoin.setSalt(response.data);
						doATMAddcoin.setVxu(mVxu);
						doATMAddcoin.doATMAddCoin();
						break;
					case 16:
						// The caller's listener goes on to the recharge request, so the caller
						// gets the final result rather than the salt.
						VegaIDRechargeMobileInit doRechargeGame = new VegaIDRechargeMobileInit(mAct, mTag,mItemID, mListenerLoadObject);
						doRechargeGame.setSalt(response.data);
						doRechargeGame.doRechargeMobileInit();
						break;
					case 17:
						VegaIDRechargePackage doRechargeApp = new VegaIDRechargePackage(mAct);
						doRechargeApp.setParam(mUrl, mItemID, mQuantity, mAmount, mGName, response.data);
						doRechargeApp.setListener(mListenerLoadObject);
						doRechargeApp.doRechargeApp();
						break;

					case 18:
						VegaIDMomoPurchasePackageInit doPurchase = new VegaIDMomoPurchasePackageInit(mAct);
						doPurchase.setAmount(mAmount);
						doPurchase.setListener(mListenerLoadObject);
						doPurchase.setQuantity(mQuantity);
						doPurchase.setSalt(response.data);
						doPurchase.doPurchase();
						break;
					case 19:
						VegaIDConfirmRechargeMomo doConfirm = new VegaIDConfirmRechargeMomo(mAct);
						doConfirm.setOrderNo(mOrderNo);
						doConfirm.setStatus(mStatus);
						// Integer.parseInt("50000") gives 50000; text like "50,000" or a null
						// amount throws here, after the salt is already stored.
						doConfirm.setAmount(Integer.parseInt(mAmount));
						doConfirm.setTransId(mTransID);
						doConfirm.setSalt(response.data);
						doConfirm.doConfirm();
						break;

					case 20:
						SDKUtils.setOnTime(mAct, new OnTimeListener() {
							@Override
							public void onResult(String time) {
								VegaIDLoginDevice doLoginDevice = new VegaIDLoginDevice(mAct);
								doLoginDevice.setTypeLogin(mTypeLogin);
								doLoginDevice.setSalt(response.data);
								doLoginDevice.setTime(time);
								doLoginDevice.setCampaignId(mAdsCampaignId);
								doLoginDevice.setChannelId(mChannelId);
								doLoginDevice.setVersion(mVersion);
								doLoginDevice.setPlatform(mPlatform);
								doLoginDevice.doLoginDevice();
							}
						});
						break;
					case 21:
						VegaIDCardAddVxu doRechargeVxu = new VegaIDCardAddVxu(mAct);
						doRechargeVxu.setCardCode(mCardCode);
						doRechargeVxu.setCardSerial(mCardSerial);
						doRechargeVxu.setCardType(mCardType);
						doRechargeVxu.setSalt(response.data);
						doRechargeVxu.doAddVxu();
						break;
					case 22:
						VegaIDATMAddVxu doAddVxu = new VegaIDATMAddVxu(mAct);
						doAddVxu.setSalt(response.data);
						doAddVxu.setVxu(mVxu);
						doAddVxu.doATMAddPackage();
						break;
					case 23:
						VegaIDVisaAddVxu doAdd = new VegaIDVisaAddVxu(mAct);
						doAdd.setSalt(response.data);
						doAdd.setVxu(mVxu);
						doAdd.doRecharge();
						break;
					case 24:
						VegaIDMomoRechargeVxuInit doInit = new VegaIDMomoRechargeVxuInit(mAct);
						// The vxu value is sent as the amount of the recharge.
						doInit.setAmount(mVxu);
						doInit.setListener(mListenerLoadObject);
						doInit.setSalt(response.data);
						doInit.doPurchase();
						break;
					case 25:
						VegaIDConfirmRechargeVxuMomo doConfirmMomo = new VegaIDConfirmRechargeVxuMomo(mAct);
						doConfirmMomo.setOrderNo(mOrderNo);
						doConfirmMomo.setStatus(mStatus);
						doConfirmMomo.setTransId(mTransID);
						doConfirmMomo.setSalt(response.data);
						doConfirmMomo.setAmount(Integer.parseInt(mAmount));
						doConfirmMomo.doConfirm();
						break;
					case 26:

						SDKUtils.setOnTime(mAct, new OnTimeListener() {
							@Override
							public void onResult(String time) {
								VegaIDConfirmQuickRegisterByEmailPhone doQuickRegisterConfirm = new VegaIDConfirmQuickRegisterByEmailPhone(mAct);
								doQuickRegisterConfirm.setSalt(response.data);
								doQuickRegisterConfirm.setCode(mCode);
								doQuickRegisterConfirm.setTime(time);
								doQuickRegisterConfirm.setEmailOrPhone(mEmail);
								doQuickRegisterConfirm.doRegister();
							}
						});

						break;
					case 27:
						VegaIDMomoPurchaseInit doMomoGame = new VegaIDMomoPurchaseInit(mAct);
						doMomoGame.setAmount(mAmount);
						doMomoGame.setSalt(response.data);
						doMomoGame.setListener(mListenerLoadObject);
						doMomoGame.doPurchase();
						break;
					case 28:
						// The amount is taken from the singleton's mAmount and turned into text by
						// concatenation (20000 becomes "20000"), and the request gets a null tag
						// instead of mTag.
						GabaIDPaymentByCard doPay = new GabaIDPaymentByCard(mAct, null, NativeVegaID.getInstance().mAmount + "",
								mCardCode, mCardSerial, mCardType, response.data);
						doPay.setAppName(mAppName);
						doPay.doAddPackage();
						break;
					case 29:
						GabaIDATM doPayAtm = new GabaIDATM(mAct);
						doPayAtm.setAppName(mAppName);
						doPayAtm.setSalt(response.data);
						doPayAtm.doATMAddPackage();
						break;
					case 30:
						VegaIDConfirmRechargeGoogleBilling doRechase = new VegaIDConfirmRechargeGoogleBilling(mAct);
						doRechase.setSalt(response.data);
						// The order id comes from mOrderNo and the product id from mItemID.
						doRechase.setOrderId(mOrderNo);
						doRechase.setProductId(mItemID);
						doRechase.setPurchaseData(mPurchaseData);
						doRechase.setPurchaseSignature(mSignature);
						doRechase.setListener(mListenerLoadObject);
						doRechase.doConfirm();
						break;
					case 31:
						ZenIDMomoPurchaseInit doMomoZen = new ZenIDMomoPurchaseInit(mAct);
						doMomoZen.setAmount(mAmount);
						doMomoZen.setSalt(response.data);
						doMomoZen.setListener(mListenerLoadObject);
						doMomoZen.doPurchase();
						break;
					case 32:
						ZenIDConfirmRechargeMomo doConfirmZen = new ZenIDConfirmRechargeMomo(mAct);
						doConfirmZen.setOrderNo(mOrderNo);
						doConfirmZen.setStatus(mStatus);
						doConfirmZen.setAmount(Integer.parseInt(mAmount));
						doConfirmZen.setTransId(mTransID);
						doConfirmZen.setSalt(response.data);
						doConfirmZen.doConfirm();
						break;
					case 33:
						new ZenIDCardAddCoin(mAct, mTag, mCardCode, mCardSerial, mCardType, response.data)
								.doAddPackage();
						break;
					case 34:
						VegaIDATMAddCoin doATMAddcoinZen = new VegaIDATMAddCoin(mAct);
						doATMAddcoinZen.setSalt(response.data);
						doATMAddcoinZen.setVxu(mVxu);
						doATMAddcoinZen.doATMAddCoin();
						break;
					case 35:
						new ZenIDAddCoin(mAct, mTag, "visa_addcoin", mAmount,
								NativeVegaID.getInstance().mPlayer, response.data).doWalletAddCoin();
						break;
					case 36:
						new ZenIDVxuAddCoin(mAct, mTag, mVxu, mAccount, response.data).doXvuAddCoin();
						break;
					// The salt is already stored, but no request is sent and the progress dialog
					// stays open here.
					default:
						break;
				}
			} else {
				// The error text is read by parsing response.toString() as JSON; if that parse
				// fails the exception is only printed and no toast appears.
				mAct.hideProgressDialog();
				try {
					mAct.showToast(new JSONObject(response.toString()).getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Receives the result of the case 0 login started from the salt listener.
	 */
	private LoadObjectListenerV1 listenerLogin = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String message) {
			// Connection failure marks the user as logged out, shows the message with code -404,
			// and records the failure with analytics and Firebase.
			NativeVegaID.getInstance().isLogined = false;
			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
			GaUtil ga = GaUtil.getInstant(mAct);
			ga.sendEvent("LOGIN", "CONNECTION_ERROR", message);
			mAct.setLogEventFirebase("35", "LOGIN-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
			// Writes the server message to the error log whether or not the login succeeded.
			Log.e("login", String.valueOf(response.message));
			mAct.hideProgressDialog();
			if (isSuccess) {
				mAct.setLogEventFirebase("36", "LOGIN-SUCCESS", "ACCOUNT-INFORMATION");
				NativeVegaID.getInstance().isLogined = true;
				SDKUtils.hideSoftKeyboard(mAct);

				GaUtil ga = GaUtil.getInstant(mAct);
				ga.sendEvent("LOGIN", "SUCCESS", "");

				Gson gson = new Gson();
				// Gson maps response.data onto VegaIDAccountObject, which becomes the singleton's
				// current account and is then saved: remember token, refresh token, login type 1
				// and the raw account JSON.
				VegaIDAccountObject account = gson.fromJson(response.data, VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = account;

				PreferenceUtil.saveRememberToken(mAct, account);
				PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
				PreferenceUtil.saveLoginType(mAct, 1);

				PreferenceUtil.saveAccountInformation(mAct, response.data);

				// Wrapped so that an exception from the event logger cannot stop the listener
				// callback and navigation below.
				try {
					final AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
					Bundle params = new Bundle();
					params.putString("User ID", account.mId);
					params.putString("User Name", account.mName);
					params.putString("date time", mRequestTime);
					logger.logEvent("Login", params);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					// The VEGAGAME and ZENID service types notify mLoginGameListener with the
					// numeric code and the message; every other type notifies mLoginListener with
					// the message only. Each listener may be absent. A JSONException skips the
					// callback, but navigation still runs.
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
						if (NativeVegaID.getInstance().mLoginGameListener != null) {
							NativeVegaID.getInstance().mLoginGameListener.onLogin(
									new JSONObject(response.toString()).getInt("code"),
									new JSONObject(response.toString()).getString("message"),
									account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);

						}
					} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
						if (NativeVegaID.getInstance().mLoginGameListener != null) {
							NativeVegaID.getInstance().mLoginGameListener.onLogin(
									new JSONObject(response.toString()).getInt("code"),
									new JSONObject(response.toString()).getString("message"),
									account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);

						}
					} else {
						if (NativeVegaID.getInstance().mLoginListener != null)
							NativeVegaID.getInstance().mLoginListener.onLogin(
									new JSONObject(response.toString()).getString("message"),
									account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// After a floating-button login, ZenID users with an empty nickname go to the
				// nickname screen and the rest go to the account screen, while other services
				// close the activity. The flag is cleared so the next login takes the normal path.
				if (NativeVegaID.getInstance().isFloatingEventClick) {
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
						if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
							Bundle bundle = new Bundle();
							bundle.putString("type login", "Action login by Intent");
							mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
						} else {
							mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);
						}
					} else
						mAct.finish();
					NativeVegaID.getInstance().isFloatingEventClick = false;
				} else {
					// Normal path: only a ZenID user with an empty nickname stays, on the nickname
					// screen; every other case closes the activity.
					if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
						if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
							Bundle bundle = new Bundle();
							bundle.putString("type login", "Action login by Intent");
							mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
						} else {
							mAct.finish();
						}
					} else
						mAct.finish();
				}

			} else {
				// Rejected login: the user is marked logged out, analytics and Firebase record the
				// error, and the toast shows the server's error code with its message.
				mAct.setLogEventFirebase("35", "LOGIN-ERROR", "ACCOUNT-INFORMATION");
				NativeVegaID.getInstance().isLogined = false;
				GaUtil ga = GaUtil.getInstant(mAct);
				ga.sendEvent("LOGIN", "ERROR", response.message);
				try {
					mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	/**
	 * Joins client key, account, local IP address and client secret with "|", for example
	 * "KEY|alice|IP|SECRET". It encrypts that text with triple DES keyed by the client secret,
	 * then URL-encodes it so it can travel as a form parameter.
	 */
	public static String EncripData(String account) {
		String data = "";
		NativeVegaID.getInstance();
		data = NativeVegaID.CLIENT_KEY;
		data += "|" + account;
		data += "|" + VegaUtil.getLocalIpAddress();
		NativeVegaID.getInstance();
		data += "|" + NativeVegaID.CLIENT_SECRET;
		NativeVegaID.getInstance();
		String result = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
		return URLEncoder.encode(result);
	}

	/**
	 * Joins client key, account, request time, local IP address and client secret with "|", for
	 * example "KEY|alice|T|IP|SECRET", and returns its MD5. The server must rebuild the same
	 * string, so the field order and separators cannot change.
	 */
	public static String Sign(String account, String request_time) {
		String data = "";
		NativeVegaID.getInstance();
		data = NativeVegaID.CLIENT_KEY;
		data += "|" + account;
		data += "|" + request_time;
		data += "|" + VegaUtil.getLocalIpAddress();
		NativeVegaID.getInstance();
		data += "|" + NativeVegaID.CLIENT_SECRET;
		return VegaUtil.MD5(data);
	}
}
