/*
 * Refreshes an expired session and then resumes whichever account or billing request was
 * interrupted. A constructor records the activity, request tag, action flag and the data that
 * action needs, and points the shared ApplicationBase.baseUrl at the ZenID or default URL; setters
 * fill in the rest. doRefreshToken posts the client key, encrypted client data, request time, a
 * signature and the stored refresh token to authorize/refreshtoken, and the reply reaches the
 * listener field. On success the new account is stored on NativeVegaID and in preferences, then
 * mFlag picks the request to re-issue from the saved fields. Error -214 goes to the
 * session-expired callback and other errors show a re-login toast.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;
import com.android.volley.Request;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDDeduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalance;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDHistory;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeMobileInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargePackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeType;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeTypeVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDTopup;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDWalletAddPackage;
import vn.com.mimenix.clipvn.api_billing.ZenIDRechargeType;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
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

public class VegaIDRefreshToken implements ConstantAPI {

    /**
     * Activity used as context for every request and preference call, whose progress dialog is
     * hidden on each reply and which is finished when the session has expired.
     */
    private NativeActivityBase mAct;
    private String mRequestTime, mRefcode, mNickname, mAppId, mPartnerId;
    private AddRequestTag mTag;
    /**
     * Selects which request the success branch re-issues. It must be non-null by the time the
     * reply arrives, because a Java switch on a null String throws NullPointerException. A value
     * matching no case refreshes the account but resumes nothing.
     */
    private String mFlag;
    private String mIsRemove;
    private String mType;
    private String mVerifyType;
    private String mMobileOrMail;
    private String mCode;
    private String mOtp;
    private String mOldOtp;
    private boolean isResend;
    private boolean isVerify;
    private String mCmt;
    /**
     * Holds the new phone number for CONFIRM_PHONE and CHANGE_MOBILE, and the new email address
     * for CONFIRM_EMAIL and "change email".
     */
    private String mobile;
    private boolean isShowLoginScreen;
    private String mMerchant, mServerId, mRoleID, mRoleName, mOffset, mLimit;
    private String mVxu;
    /**
     * Caller's listener. It receives refresh errors and is handed on to the resumed billing
     * requests, so their results reach the caller. It is not told about a successful refresh
     * itself.
     */
    private LoadObjectListenerV1 mListener;

    private String mSalt;
    private String mGname;
    private String mDescription, mReferenceTransactionID;
    private String mProductID, mProductType, mProductName, mAmount, mVisa;
    private String mPlayer, mUrl, mQuantity, mItemId;

    /**
     * Read only by the nickname branch, which passes it to VegaIDUpdateNickname.
     */
    public void setNickname(String nickName)
    {
        mNickname = nickName;
    }
    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }
    public void setVxu(String vxu)
    {
        this.mVxu = vxu;
    }
    public void setSalt(String salt){this.mSalt = salt;}
    public void setPartnerId(String partnerId){this.mPartnerId = partnerId;}
    public void setRefcode(String refcode){this.mRefcode = refcode;}

    public void setMerchantId(String merchantId) {
        this.mMerchant = merchantId;
    }
    public void setServerId(String serverId)
    {
        this.mServerId = serverId;
    }
    public void setRole(String id,String name)
    {
        this.mRoleID = id;
        this.mRoleName = name;
    }

    /**
     * Overrides the request_time that the other constructors take from VegaUtil.getCurrentTime().
     * This matters for the one-argument constructor, which sets no time, because getSign and the
     * request_time parameter both read this field.
     */
    public void setTime(String time) {
        this.mRequestTime = time;
    }
    public void setAppId(String appid){
        this.mAppId =appid;
    }

    /**
     * Needed with the one-argument constructor, which leaves mFlag unset; the switch in the
     * success listener would otherwise run on null.
     */
    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    public VegaIDRefreshToken(NativeActivityBase activity) {
        // baseUrl is a static field of ApplicationBase, so this choice is shared with every other
        // object that reads it. Each constructor repeats the same test, so the service type
        // current at construction decides the URL.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        // No request time or flag is set here, so a caller of this constructor must call setTime
        // and setFlag before doRefreshToken.
        mAct = activity;
    }

    public void setShowLoginScreen(boolean isShow) {
        isShowLoginScreen = isShow;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }

    /**
     * Fills the tag, merchant and flag and stamps the request time, for flags that need no extra
     * data, such as "product" or the recharge-type lists.
     */
    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String merchantID, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mTag = tag;
        mMerchant = merchantID;
        mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Fills mMerchant, mOffset, mLimit and mListener, which are the values the "get history"
     * branch passes to VegaIDHistory.
     */
    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String merchantID, String offset, String limit, LoadObjectListenerV1 listener, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mTag = tag;
        mMerchant = merchantID;
        mOffset = offset;
        mLimit = limit;
        mListener = listener;
        mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Fills mVxu, mGname and mSalt, the three values the "vxu add coin" branch passes to
     * VegaIDVxuAddCoin.
     */
    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String vxu, String gname,String salt,
                              String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mTag = tag;
        mVxu = vxu;
        mGname = gname;
        mSalt = salt;
        mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Minimal form that stamps the request time. Any data the chosen flag needs must then come
     * from the setters.
     */
    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mTag = tag;
        mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Fills the OTP data read by the "authorize/verifyotp" branch: type, remove flag, phone or
     * mail, and code.
     */
    public VegaIDRefreshToken(NativeActivityBase activity, AddRequestTag tag, String verifyType, String type, String isRemove, String mobileOrPhone,
                              String code, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activity;
        mTag = tag;
        mMobileOrMail = mobileOrPhone;
        mIsRemove = isRemove;
        mType = type;
        mVerifyType = verifyType;
        mCode = code;
        mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Fills the amount, description, reference transaction id and salt that the "deduct" and
     * "popup" branches pass on unchanged.
     */
    public VegaIDRefreshToken(NativeActivityBase mAct, AddRequestTag mTag, String mVxu, String mDescription, String mReferenceTransactionID, String mSalt, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = mAct;
        this.mTag = mTag;
        this.mVxu = mVxu;
        this.mDescription = mDescription;
        this.mReferenceTransactionID = mReferenceTransactionID;
        this.mSalt =mSalt;
        this.mFlag = flag;
        this.mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * The actionVisa argument becomes mFlag. The product fields filled here are the ones the visa,
     * wallet and ATM add-package branches pass on, in the same order.
     */
    public VegaIDRefreshToken(NativeActivityBase mAct, AddRequestTag mTag, String mProductID, String mProductType, String mProName, String mAmount, String mVisa, String mGName, String mSalt, String actionVisa, LoadObjectListenerV1 mListener) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = mAct;
        this.mTag = mTag;
        this.mProductID = mProductID;
        this.mProductType = mProductType;
        this.mAmount = mAmount;
        this.mProductName = mProName;
        this.mVisa = mVisa;
        this.mListener = mListener;
        this.mGname = mGName;
        this.mFlag = actionVisa;
        this.mSalt = mSalt;
        this.mRequestTime = VegaUtil.getCurrentTime();
    }



    /**
     * Fills the payment URL, item id, quantity, amount, game name and salt that the "recharge
     * package" branch hands to VegaIDRechargePackage.setParam, plus the callback it reports to.
     */
    public VegaIDRefreshToken(NativeActivityBase activityBase,AddRequestTag tag, String urlPayment,String itemId, String productID, String productType, String productName, String amount,
                              String quantity, String roleID, String roleName, String gName, String player,String salt, String flag,LoadObjectListenerV1 callback) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = activityBase;
        mTag = tag;
        mProductID =  productID;
        mQuantity = quantity;
        mRoleID = roleID;
        mRoleName=roleName;
        mPlayer=player;
        mItemId = itemId;
        mProductType=productType;
        mProductName = productName;
        mAmount=amount;
        mGname=gName;
        mSalt=salt;
        mUrl = urlPayment;
        mListener =callback;
        mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doRefreshToken() {
        // The anonymous converter only delegates getTypeClass to JSONConverter, so the reply is
        // parsed as the base class would parse it.
        NewApiBaseV1 doRefreshToken = new NewApiBaseV1("authorize/refreshtoken",new JSONConverter()
        {
            @Override
            public Class getTypeClass(JSONObject jsonObject)
            {
                return super.getTypeClass(jsonObject);
            }
        }, mAct, mTag);
        ParaItem paraItem1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        // EncriptData is called twice: the URL-encoded form goes in the data parameter and the raw
        // ciphertext is what gets signed. Each call reads the local IP address again.
        ParaItem paraItem2 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem paraItem3 = ParaItem.buildItem("request_time", mRequestTime);
        // The signature covers mRequestTime, so request_time and sign must be built from the same
        // value. The setter or constructor must have set it before this point.
        ParaItem paraItem4 = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        // The refresh token comes from preferences, not from NativeVegaID.mAccount. The success
        // branch writes the new one back with saveRefreshToken.
        ParaItem paraItem5 = ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(mAct));
        // Caching is turned off so that a refresh is never answered from an earlier stored reply.
        doRefreshToken.setPara(RequestUtil.buildPara(paraItem1, paraItem2, paraItem3, paraItem4,paraItem5))
                .setNeedCache(false)
                .setRequestMethod(Request.Method.POST);
        // The request is asynchronous: nothing after this line sees the result, which arrives in
        // the listener field below.
        doRefreshToken.loadObject(listener);
    }

    /**
     * Handles the refresh reply. On success it stores the new account and re-issues the action
     * named by mFlag; on failure it reports expiry or asks for re-login.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String ex) {
            Log.e("loi", ex);
            // A transport error hides the dialog and tells only the caller's listener. No action
            // is resumed and no session-expired callback runs.
            mAct.hideProgressDialog();
            if (mListener != null) {
                mListener.onRequestError(ex);
            }
        }

        @Override
        public void onFinish(boolean sucsess, VegaObject cacheObject, VegaJsonV1 json) {
            mAct.hideProgressDialog();

            Log.e("refresh", String.valueOf(json.error));
            if (sucsess) {

                Gson gson = new Gson();
                // json.data is parsed into the account object that carries the new access and
                // refresh tokens.
                VegaIDAccountObject account = gson.fromJson(json.data, VegaIDAccountObject.class);

                // The account and tokens are replaced before the switch, so they are already
                // updated when any resumed action starts.
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveRememberToken(mAct,account);
                PreferenceUtil.saveRefreshToken(mAct,account.mRefresh_Token);
                PreferenceUtil.saveAccountInformation(mAct,json.data);
                // Resume the action that was interrupted by the expired token
                switch (mFlag) {
                    // The time-based branches build their retry inside the OnTimeListener callback
                    // and pass it the time string that callback delivers, not mRequestTime.
                    case "CONFIRM_PHONE":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDConfirmChangePhone doChangePhone = new VegaIDConfirmChangePhone(mAct);
                                doChangePhone.setNewMobile(mobile);
                                doChangePhone.setTime(time);
                                doChangePhone.setCodeNew(mOtp);
                                doChangePhone.setVerifyAction(isVerify);
                                doChangePhone.setCodeOld(mOldOtp);
                                doChangePhone.setIdentityCard(mCmt);
                                doChangePhone.doConfirmChangePhone();
                            }
                        });

                        break;
                    case "CONFIRM_EMAIL":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                VegaIDConfirmEmail doConfirmEmail = new VegaIDConfirmEmail(mAct);
                                // For the email flags, the new address travels in the mobile field
                                // set by setMobile.
                                doConfirmEmail.setNewEmail(mobile);
                                doConfirmEmail.setNewCode(mOtp);
                                doConfirmEmail.setTime(time);
                                doConfirmEmail.setVerifyAction(isVerify);
                                doConfirmEmail.setOldCode(mOldOtp);
                                doConfirmEmail.setIdentityCard(mCmt);
                                doConfirmEmail.doConfirm();
                            }
                        });

                        break;
                    case "change email":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                VegaIDChangeEmail changeEmail = new VegaIDChangeEmail(mAct);

                                // The identity card comes from the account just stored at the top
                                // of this branch, not from a setter.
                                changeEmail.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                                changeEmail.setFlag();
                                changeEmail.setTime(time);
                                changeEmail.setNewMail(mobile);
                                changeEmail.setResendStatus(isResend);
                                changeEmail.doChangeMail();
                            }
                        });

                        break;
                    case "CHANGE_MOBILE":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                VegaIDChangeMobile doChange = new VegaIDChangeMobile(mAct);
                                doChange.setMobile(mobile);
                                doChange.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                                doChange.setFlag();
                                doChange.setTime(time);
                                doChange.setResendStatus(isResend);
                                doChange.doChangePhone();
                            }
                        });

                        break;
                    case "changenickname":
                    // VegaIDUpdateNickname refreshes with its screen's flag, which it needs again
                    case "Action login by Intent":
                    case "auto login":
                    case "update nickname":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDUpdateNickname doUpdate = new VegaIDUpdateNickname(mAct);
                                // The original flag is passed on unchanged, so
                                // VegaIDUpdateNickname knows which of these four entry points it
                                // came from.
                                doUpdate.setFlag(mFlag);
                                doUpdate.setTime(time);
                                doUpdate.setNickname(mNickname);
                                doUpdate.doUpdate();
                            }
                        });

                        break;
                    case "getprofile":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                // Re-fetches the profile as type 1 with NORMAL_LOGIN, with no
                                // listener given as the second argument.
                                VegaIDGetProfile getProfile = new VegaIDGetProfile(mAct, null);
                                getProfile.setType(1);
                                getProfile.setTime(time);
                                getProfile.setTypeLogin(SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                                getProfile.getProfile();
                            }
                        });

                        break;
                    // The OTP retry always uses flag "confirm account" and verify type "2". Its
                    // result goes to listenerConfirmOtp rather than the caller's listener.
                    case "authorize/verifyotp":

                        SDKUtils.setOnTime(mAct, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                VegaIDConfirmOTP confirmOTP = new VegaIDConfirmOTP(mAct);
                                confirmOTP.setType(mType);
                                confirmOTP.setRemove(mIsRemove);
                                confirmOTP.setFlag("confirm account");
                                confirmOTP.setMailPhone(mMobileOrMail);
                                confirmOTP.setShowCard(false);
                                confirmOTP.setTime(time);
                                confirmOTP.setCode(mCode);
                                confirmOTP.setVerifyType("2");
                                confirmOTP.setListener(listenerConfirmOtp);
                                confirmOTP.ConfirmOTP();
                            }
                        });


                        break;
                    case "get balance":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                // Reuses the stored tag and listener, so the balance result
                                // reaches whoever started the original request.
                                VegaIDGetBalance doGetBalance = new VegaIDGetBalance(mAct,mTag);
                                doGetBalance.setListener(mListener);
                                doGetBalance.setTime(time);
                                doGetBalance.doGetBalance();
                            }
                        });

                        break;
                    case "vxu add coin":
                        // The billing branches from here on build their request straight away from
                        // the constructor fields, without waiting for a time callback.
                        VegaIDVxuAddCoin doVxuAddCoin = new VegaIDVxuAddCoin(mAct,mTag,mVxu,mGname,mSalt);
                        doVxuAddCoin.doXvuAddCoin();
                        break;
                    case "Wallet add coin":
                        break;
                    case "deduct":
                        VegaIDDeduct doDeduct = new VegaIDDeduct(mAct,mTag,mVxu,mDescription,mReferenceTransactionID,mSalt);
                        doDeduct.doDeduct();
                        break;
                    case "popup":
                        VegaIDTopup doTopup = new VegaIDTopup(mAct,mTag,mVxu,mDescription,mReferenceTransactionID,mSalt);
                        doTopup.doPopup();
                        break;
                    case "recharge type":
                        // "recharge type" and "recharge type package" run the same
                        // VegaIDRechargeType request with the caller's listener.
                        VegaIDRechargeType doGetListRecharge = new VegaIDRechargeType(mAct);
                        doGetListRecharge.setListener(mListener);
                        doGetListRecharge.doGetRechargeType();
                        break;
                    case "recharge type package":
                        VegaIDRechargeType doGetListRechargePackage = new VegaIDRechargeType(mAct);
                        doGetListRechargePackage.setListener(mListener);
                        doGetListRechargePackage.doGetRechargeType();
                        break;
                    case "inapp://?action=visa_addpackage":
                        VegaIDVisaAddPackage doVisaAddPackage = new VegaIDVisaAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGname, mSalt);
                        doVisaAddPackage.doVisaAddPackage();
                        break;
                    case "inapp://?action=wallet_addpackage":
                        VegaIDWalletAddPackage doWalletAddPackage = new VegaIDWalletAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGname, mSalt);
                        doWalletAddPackage.doWalletAddPackage();
                        break;
                    case "action atm vxu":
                        break;
                    case "inapp://?action=atm_addpackage":
                        VegaIDATMAddPackage doATMAddPackage = new VegaIDATMAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGname, mSalt);
                        doATMAddPackage.doATMAddPackage();
                        break;
                    case "product":
                        VegaIDGetProduct doGetProduct = new VegaIDGetProduct(mAct);
                        doGetProduct.setListener(mListener);
                        doGetProduct.doGetProduct();
                        break;
                    case "get history":
                        // Offset and limit are passed through as strings, exactly as the caller
                        // gave them to the constructor.
                        VegaIDHistory getHistory = new VegaIDHistory(mAct, mTag, mListener, mMerchant, mOffset, mLimit);
                        getHistory.doHistory();
                        break;
                    case "recharge mobile init":
                        // Only the product id, tag and listener are needed to start a mobile
                        // recharge.
                        VegaIDRechargeMobileInit doRechargeMobileInit = new VegaIDRechargeMobileInit(mAct,mTag,mProductID,mListener);
                        doRechargeMobileInit.doRechargeMobileInit();
                        break;
                    case "recharge package":
                        VegaIDRechargePackage doRechargeApp = new VegaIDRechargePackage(mAct);
                        doRechargeApp.setParam(mUrl, mItemId, mQuantity, mAmount, mGname, mSalt);
                        doRechargeApp.setListener(mListener);
                        doRechargeApp.doRechargeApp();
                        break;
                    case "GET_LIST_RECHARGE_VXU":
                        VegaIDRechargeTypeVxu getItems = new VegaIDRechargeTypeVxu(mAct);
                        getItems.setListener(mListener);
                        getItems.doGetRechargeType();
                        break;
                    case "RECHARGE_ZEN":
                        ZenIDRechargeType doRechargeType = new ZenIDRechargeType(mAct);
                        doRechargeType.setListener(mListener);
                        doRechargeType.doGetRechargeType();
                        break;
                }

            } else {

                // Error -214 is handled only when an onTokenExpired callback is registered.
                // Without one, this branch does nothing beyond hiding the dialog.
                if(json.error == -214)
                {
                    if(NativeVegaID.getInstance().onTokenExpired != null)
                    {
                        // The callback runs and the activity is finished only when this string
                        // resource is non-empty.
                        String msg = mAct.getString(R.string.phienlamviechethan);
                        if(!msg.isEmpty())
                        {
                            if(NativeVegaID.getInstance().typeRefreshToken != null)
                            {
                                switch (NativeVegaID.getInstance().typeRefreshToken)
                                {
                                    // Each listed refresh type is reported as the same
                                    // TypeRefreshToken constant. Any other value, and a null
                                    // typeRefreshToken in the else branch, is reported as
                                    // VGSDK_EXP_VXU_COIN.
                                    case VGSDK_EXP_AUTO_LOGIN:
                                        NativeVegaID.getInstance().onTokenExpired.onToken(json.error,msg,TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
                                        break;
                                    case VGSDK_EXP_GET_ACCOUNT:
                                        NativeVegaID.getInstance().onTokenExpired.onToken(json.error,msg,TypeRefreshToken.VGSDK_EXP_GET_ACCOUNT);
                                        break;
                                    case VGSDK_EXP_GET_BALANCE:
                                        NativeVegaID.getInstance().onTokenExpired.onToken(json.error,msg,TypeRefreshToken.VGSDK_EXP_GET_BALANCE);
                                        break;
                                    case VGSDK_EXP_PAYMENT:
                                        NativeVegaID.getInstance().onTokenExpired.onToken(json.error,msg,TypeRefreshToken.VGSDK_EXP_PAYMENT);
                                        break;
                                    case VGSDK_EXP_PROFILE:
                                        NativeVegaID.getInstance().onTokenExpired.onToken(json.error,msg,TypeRefreshToken.VGSDK_EXP_PROFILE);
                                        break;
                                    case VGSDK_EXP_VERIFY_ACCOUNT:
                                        NativeVegaID.getInstance().onTokenExpired.onToken(json.error,msg,TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT);
                                        break;
                                        default:
                                            NativeVegaID.getInstance().onTokenExpired.onToken(json.error,msg,TypeRefreshToken.VGSDK_EXP_VXU_COIN);
                                            break;
                                }
                            }
                            else
                            {
                                NativeVegaID.getInstance().onTokenExpired.onToken(json.error,msg,TypeRefreshToken.VGSDK_EXP_VXU_COIN);
                            }

                            // The activity is closed after the host has been told, so the expired
                            // session does not stay on screen.
                            mAct.finish();
                        }

                    }
                }
                else
                {
                    // Every failure other than -214 shows the re-login toast and leaves -102 in
                    // isError on the activity.
                    mAct.showToast(mAct.getString(R.string.relogin));
                    mAct.isError = -102;
                }
            }
        }
    };


    /**
     * Receives the result of the OTP confirmation re-issued by the "authorize/verifyotp" branch
     * and chooses the next screen.
     */
    private LoadObjectListenerV1 listenerConfirmOtp = new LoadObjectListenerV1() {


        @Override
        public void onRequestError(String ex) {
            // An OTP transport error only hides the dialog: there is no toast and nothing is
            // forwarded.
            mAct.hideProgressDialog();

        }

        @Override
        public void onFinish(boolean sucsess, VegaObject cacheObject, VegaJsonV1 json) {

            mAct.hideProgressDialog();

            // json.message is shown before the outcome is checked, so a failure can show a second
            // toast from the branches below.
            mAct.showToast(json.message);
            if (sucsess) {
                mAct.hideProgressDialog();


                // NativeVegaID.mAccount was replaced by the refresh listener before this request
                // was sent. An empty nickname sends the user to the nickname screen first.
                if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {

                    Bundle data = new Bundle();
                    // mFlag still holds "authorize/verifyotp" here, because only that branch
                    // attaches this listener, so that value is what the nickname screen receives
                    // as "type login".
                    data.putString("type login", mFlag);
                    mAct.backHomeScreenContent(new VegaIDUpdateNickNameFragment(), data);
                } else {

                    // Users with a nickname go back to the account controller, with the foreign
                    // variant chosen by NativeVegaID.isForeign.
                    if (NativeVegaID.getInstance().isForeign) {
                        mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                    } else {
                        mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                    }

                }

            } else {

                // Errors -102 and -103 both show the access-token message and record -102 in
                // isError, the same value the refresh listener uses.
                if (json.error == -102 || json.error == -103) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else {

                    try {

                        // Other errors re-parse the reply's string form and show its "message"
                        // field. If parsing fails, only a stack trace is printed and no extra
                        // toast appears.
                        JSONObject object = new JSONObject(json.toString());
                        mAct.showToast(object.getString("message"));

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }
        }
    };





    /**
     * Read only in the success listener, so it must be set before doRefreshToken for the phone and
     * email flags.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;

    }

    /**
     * Passed to VegaIDChangeEmail and VegaIDChangeMobile by the "change email" and "CHANGE_MOBILE"
     * branches.
     */
    public void setResendStatus(boolean isResend) {
        this.isResend = isResend;

    }

    /**
     * New OTP code, sent as the new code by the CONFIRM_PHONE and CONFIRM_EMAIL branches.
     */
    public void setNewCode(String newCode) {
        this.mOtp = newCode;

    }

    /**
     * Old OTP code, paired with the new code in the confirm-phone and confirm-email retries.
     */
    public void setOldCode(String oldCode) {
        this.mOldOtp = oldCode;

    }

    /**
     * Stored in mCmt and sent as the identity card by the confirm-phone and confirm-email retries.
     * The change branches read the card from the account instead.
     */
    public void setIdentityCard(String identityCard) {
        this.mCmt = identityCard;
    }

    /**
     * Copied into the confirm-phone and confirm-email requests through setVerifyAction.
     */
    public void setVerifyAction(boolean isVerify) {
        this.isVerify = isVerify;

    }

    // 3DES-encrypts "clientKey|localIp|clientSecret"; URL-encoded when check is true
    private String EncriptData(boolean check)
    {
        String data = NativeVegaID.getInstance().CLIENT_KEY
                + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;

        // Only the copy sent as a form parameter is URL-encoded; the raw form is what getSign
        // signs.
        if (check) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    private String getSign(String data)
    {
        String md5 = NativeVegaID.getInstance().CLIENT_KEY
                + "|" +data + "|" + mRequestTime
                +"|"+VegaUtil.getLocalIpAddress()+"|"+NativeVegaID.getInstance().CLIENT_SECRET;

        return VegaUtil.MD5(md5);
    }

}
