/*
 * Holds the SDK's process-wide state in one lazily created object: configuration set at
 * application start, the signed-in account, current purchase and role details, UI flags, and the
 * callback listeners that screens register and later invoke. The members are public fields that
 * other code reads and writes directly, with no accessors or locking. The constructor gives
 * defaults to some fields; the rest start as null, false or 0 until start-up or later calls fill
 * them. destroyData drops the account and a set of listeners while keeping configuration.
 */
package vn.com.mimenix.clipvn;

import android.app.Activity;
import android.content.BroadcastReceiver;

import vn.com.mimenix.clipvn.home.GabaIDLoginListener;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnChangeOrientationScreenListener;
import vn.com.mimenix.clipvn.object.OnClickPayClipCodeListener;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnScreenChangeListener;
import vn.com.mimenix.clipvn.object.OnScrollTabListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;
import vn.com.mimenix.clipvn.object.VegaIDRegisterByPhoneNhacVNListener;
import vn.com.mimenix.clipvn.util.OnReceiveDataListener;

public class NativeVegaID {
    /**
     * Created on the first getInstance() call and then kept for the life of the process.
     */
    private static NativeVegaID instance = null;
    /**
     * Activity reference held by the singleton; destroyData does not clear it.
     */
    public Activity mCtx;
    public boolean isSanboxUrl;
    public boolean isFloatingEventClick;
    public OnVegaIDCloseSDKListener mOnCloseListener;
    public String mAppId;
    public String mPartnerId;
    public String mSalt;
    public String mPaycode;
    public String mRefcode;
    public String mCampaignId;
    public String mChannelId;
    public OnVegaIDLoginGameListener mLoginGameListener;
    public OnCloseSDKListener mOnCloseSDKListener;
    public OnReceiveDataListener mCallBack;
    public boolean isShowRegister;
    public boolean isShowPopupAutoPayment;
    public OnVegaIdLoginListener mLoginListener;
    public OnVegaIDAutoLoginListener mAutoLoginListener;
    public VegaIDLoginWithAutoLoginListener onLoginWithAutoListener;
    public OnVegaIDGetAccountInfoListener mGetAccountLisnter;
    public OnVegaIDShowAccountInfoListener mShowAccountListener;
    public OnVegaIdPaymentListener mPaymentListener;
    public VegaIDRegisterByPhoneNhacVNListener mRegisterPhoneNhacListener;
    /**
     * Read from the rate_convert_client_to_server resource at start-up; stays 0 if that never
     * runs.
     */
    public int rateClientServer;
    public boolean isGame;
    public SDKProductObject mProductObject;
    /**
     * null means no account is held; both the constructor and destroyData reset it to null.
     */
    public VegaIDAccountObject mAccount;
    public VegaIDRechargeVxuListener mOnRechargeVxuListener;
    public int typeShowPurchase;
    public boolean isHideVxu;
    public boolean isShow;
    public String listPayment;
    public BroadcastReceiver myBroadcast;
    public boolean isActivityRunning;
    public boolean isForeign;
    /**
     * Written by the review status listener at start-up; 0 until that listener is called.
     */
    public int checkReview;
    public boolean isIapAuto;
    public boolean isShowHistory;
    public boolean isLogined;
    public boolean isActiveMethodSetSandbox;
    public OnScreenChangeListener mOnChangeScreenListener;
    public boolean isDestroyView;
    public String mPackageMoney;
    public int mAmount;
    public boolean isShowFloatingButton;
    public OnScrollTabListener mScrollTabListener;
    public OnScrollTabListener mOnScrollListener;
    public OnChangeOrientationScreenListener mOnChangeOrientation;
    public boolean isQuickLogin;
    public boolean isVerifyMailPhone;
    public String mProductName;
    public String mProductId;
    public String mDescription;
    public String mProductType;
    public String mTypeRecharge;
    public SDKRecharseCoinObject mRechaseCoinObject;
    public String mServerId;
    public String mRoleId;
    public String mRoleName;
    public String mPlayer;
    public SDKHelper.VegaIDRegisterWayFirst mTypeFirstRegister;
    public String mAppNameCurrent;
    public GabaIDLoginListener mGabaIdLoginListener;
    public SDKHelper.VegaIDServiceType mServiceType;
    /**
     * Has no constructor default; null unless the service_ott resource is 0, 1 or 2.
     */
    public ServiceOTT mServiceOTT;
    public int mRateRecharge;
    public OnTokenExpiredListener onTokenExpired;
    public SDKHelper.VegaIDVerifyType mVerifyType;
    public boolean isCloseSDK;
    public TypeRefreshToken typeRefreshToken;
    public String mExtGame;
    public String mZenAmount;
    public OnClickPayClipCodeListener onClickPayClipCodeListener;
    public String mServiceName;
    public String mAgency_id;
    public String mIosVersion;
    public SDKHelper.VegaIDQuickRegisterType mQuickRegisterType;
    public String mMerchantId;
    public String mPlatform;
    /**
     * Filled from the package's versionName at start-up; build_number holds versionCode as text.
     * Both stay null if the package lookup fails.
     */
    public String build_version;
    public String build_number;
    /**
     * Static, unlike the other settings, so they belong to the class and are shared by every
     * instance.
     */
    public static String CLIENT_KEY;
    public static String CLIENT_SECRET;
    public OnVegaIdVerifyListener mVerifyListener;

    /**
     * Lazy creation with a plain null check: the first call builds the object and every later call
     * returns that same one.
     */
    public static NativeVegaID getInstance() {
        if (instance == null) {
            instance = new NativeVegaID();
        }
        return instance;
    }

    /**
     * The constructor is public, so new NativeVegaID() yields a separate object that getInstance()
     * never returns, and settings stored on it are not seen through the singleton.
     */
    public NativeVegaID() {
        this.isDestroyView = false;
        this.typeShowPurchase = 0;
        this.isHideVxu = false;
        this.isShow = true;
        this.listPayment = "";
        this.isActivityRunning = true;
        this.isForeign = false;
        this.checkReview = 0;
        this.isShowHistory = false;
        this.isLogined = false;
        this.isActiveMethodSetSandbox = false;
        this.isShowFloatingButton = false;
        this.mAccount = null;
        this.mPackageMoney = "Gói VIP";
        this.mAmount = 0;
        this.isQuickLogin = false;
        this.isVerifyMailPhone = false;
        this.mTypeRecharge = "type recharge vxu";
        // Starts as "0"; application start-up replaces it with "1" or a role's server id.
        this.mServerId = "0";
        this.mRoleId = "";
        this.mRoleName = "";
        this.mPlayer = "";
        this.mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER;
        this.mAppNameCurrent = "game";
        this.mServiceType = SDKHelper.VegaIDServiceType.VEGAID;
        this.mVerifyType = SDKHelper.VegaIDVerifyType.PHONE;
        this.isCloseSDK = false;
        this.mExtGame = "";
        this.mZenAmount = "0";
    }

    /**
     * Drops the signed-in account and these listener references; configuration, flags, role data,
     * mCtx and other listeners such as mOnCloseListener, mGabaIdLoginListener, onTokenExpired and
     * onLoginWithAutoListener keep their values, so the start-up settings remain in place for a
     * later sign-in.
     */
    public void destroyData() {
        this.mAccount = null;
        this.mOnRechargeVxuListener = null;
        this.mScrollTabListener = null;
        this.mOnChangeOrientation = null;
        this.mRegisterPhoneNhacListener = null;
        this.mLoginGameListener = null;
        this.mCallBack = null;
        this.mLoginListener = null;
        this.mAutoLoginListener = null;
        this.mGetAccountLisnter = null;
        this.mShowAccountListener = null;
        this.mPaymentListener = null;
        this.mVerifyListener = null;
    }
}
