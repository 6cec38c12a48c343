/*
 * Initialises the app process: after the base application starts, it sets up the Facebook SDK and
 * a shared callback manager, then fills the NativeVegaID singleton with keys, ids, rates, flags
 * and enum choices read from string, integer and bool resources. Integer resource codes are turned
 * into enum values by if/else chains, and a code outside a chain leaves the singleton's earlier
 * value in place. A review status request is also sent, and its listener writes the result into
 * the same singleton. attachBaseContext installs MultiDex before onCreate runs.
 */
package vn.com.mimenix.clipvn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;

public class ApplicationBaseVegaID extends ApplicationBase {
    /**
     * Static, so any screen can reach the one Facebook callback manager created in onCreate; it
     * stays null until onCreate has run.
     */
    public static CallbackManager mCallBackManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Facebook SDK is initialised first, ahead of the event logger and callback manager
        // that rely on it.
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        mCallBackManager = CallbackManager.Factory.create();
        Log.e("LOG TIME", VegaUtil.getCurrentTime() + "");
        int roleFlag = 0;
        SDKRoleObject role = null;
        // CLIENT_KEY and CLIENT_SECRET are static fields, so they are set on the class itself; the
        // bare getInstance() calls only make sure the singleton exists before the instance fields
        // below are written.
        NativeVegaID.getInstance();
        NativeVegaID.CLIENT_KEY = getString(R.string.client_key);
        NativeVegaID.getInstance();
        NativeVegaID.CLIENT_SECRET = getString(R.string.client_secret);
        NativeVegaID.getInstance().mMerchantId = getString(R.string.merchant_id);
        NativeVegaID.getInstance().mAppId = getString(R.string.app_id);
        NativeVegaID.getInstance().mRefcode = getString(R.string.refcode);
        NativeVegaID.getInstance().mPartnerId = getString(R.string.partner_id);
        NativeVegaID.getInstance().mChannelId = getString(R.string.ads_channel_id);
        NativeVegaID.getInstance().mCampaignId = getString(R.string.ads_campaign_id);
        NativeVegaID.getInstance().mAppNameCurrent = getString(R.string.app_name_service);
        NativeVegaID.getInstance().rateClientServer = getResources().getInteger(R.integer.rate_convert_client_to_server);
        NativeVegaID.getInstance().mServiceName = getString(R.string.service_name);
        NativeVegaID.getInstance().mAgency_id = getString(R.string.agency_id);
        // The listener may run after onCreate returns; until it does, checkReview keeps the
        // constructor's value of 0.
        SDKHelper.checkStatus(new OnCheckReviewListener() {
            @Override
            public void onResultReview(int code, String message, int status) {
                NativeVegaID.getInstance().checkReview = status;
            }
        });
        // roleFlag is 0 and role is null here, so the else branch runs: role id and name become
        // empty and the server id becomes "1", replacing the constructor's "0".
        if (roleFlag != 0) {
            NativeVegaID.getInstance().mRoleId = role.getRoleId();
            NativeVegaID.getInstance().mRoleName = role.getRoleName();
            NativeVegaID.getInstance().mServerId = role.getServerId();
        } else {
            NativeVegaID.getInstance().mRoleId = "";
            NativeVegaID.getInstance().mRoleName = "";
            NativeVegaID.getInstance().mServerId = "1";
        }
        NativeVegaID.getInstance().isIapAuto = getResources().getBoolean(R.bool.iap_autocheck);
        // Maps service_ott 0, 1, 2 to WAKA, CLIP, NHAC; any other value leaves mServiceOTT null,
        // since the constructor gives it no default.
        int service = getApplicationContext().getResources().getInteger(R.integer.service_ott);
        if (service == 0) {
            NativeVegaID.getInstance().mServiceOTT = ServiceOTT.WAKA;
        } else if (service == 1) {
            NativeVegaID.getInstance().mServiceOTT = ServiceOTT.CLIP;
        } else if (service == 2) {
            NativeVegaID.getInstance().mServiceOTT = ServiceOTT.NHAC;
        }
        NativeVegaID.getInstance().mPlatform = "android";
        try {
            // The package's versionName and versionCode are stored as text: versionName "1.2" with
            // versionCode 5 gives build_version "1.2", build_number "5" and mIosVersion "1.2". If
            // the lookup throws, only mIosVersion is set, to empty, and the build fields stay
            // null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int number = packageInfo.versionCode;
            String version = packageInfo.versionName;
            NativeVegaID.getInstance().build_version = version;
            NativeVegaID.getInstance().build_number = number + "";
            Log.e("version code + number", version + "-" + number);
            NativeVegaID.getInstance().mIosVersion = version + "";
        } catch (PackageManager.NameNotFoundException e) {
            NativeVegaID.getInstance().mIosVersion = "";
            e.printStackTrace();
        }
        NativeVegaID.getInstance().mRateRecharge = getResources().getInteger(R.integer.rate_recharge);
        NativeVegaID.getInstance().isQuickLogin = getResources().getBoolean(R.bool.is_quick_login);
        // service_type 0 to 4 picks VEGAID, VEGAGAME, ZENID, GABAID or GAME_OFFLINE; any other
        // value keeps the constructor default VEGAID.
        int type = getResources().getInteger(R.integer.service_type);
        if (type == 0) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.VEGAID;
        } else if (type == 1) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.VEGAGAME;
        } else if (type == 2) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.ZENID;
        } else if (type == 3) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.GABAID;
        } else if (type == 4) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.GAME_OFFLINE;
        }
        // A true first_register_way resource puts normal registration first; false selects quick
        // registration.
        if (getResources().getBoolean(R.bool.first_register_way)) {
            NativeVegaID.getInstance().mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER;
        } else {
            NativeVegaID.getInstance().mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.QUICK_REGISTER;
        }
        // quick_register_type 0 to 3 maps to the four quick register kinds in order; any other
        // value leaves mQuickRegisterType null.
        int typeQuickRegister = getResources().getInteger(R.integer.quick_register_type);
        if (typeQuickRegister == 0) {
            NativeVegaID.getInstance().mQuickRegisterType = SDKHelper.VegaIDQuickRegisterType.GONE_REGISTER_VIA_MAIL_PHONE;
        } else if (typeQuickRegister == 1) {
            NativeVegaID.getInstance().mQuickRegisterType = SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER;
        } else if (typeQuickRegister == 2) {
            NativeVegaID.getInstance().mQuickRegisterType = SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER;
        } else if (typeQuickRegister == 3) {
            NativeVegaID.getInstance().mQuickRegisterType = SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER;
        }
        // verify_type 0, 1, 2 selects phone, email, or email or phone; any other value keeps the
        // constructor default PHONE.
        int verifyType = getResources().getInteger(R.integer.verify_type);
        if (verifyType == 0) {
            NativeVegaID.getInstance().mVerifyType = SDKHelper.VegaIDVerifyType.PHONE;
        } else if (verifyType == 1) {
            NativeVegaID.getInstance().mVerifyType = SDKHelper.VegaIDVerifyType.EMAIL;
        } else if (verifyType == 2) {
            NativeVegaID.getInstance().mVerifyType = SDKHelper.VegaIDVerifyType.EMAIL_OR_PHONE;
        }
        NativeVegaID.getInstance().isShowPopupAutoPayment = getBaseContext().getResources().getBoolean(R.bool.show_popup_auto_payment);
        SDKUtils.checkForeign(getBaseContext());
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install has to run here in attachBaseContext, before onCreate, so that classes
        // held in secondary dex files can be loaded on platforms without built-in multidex
        // support.
        MultiDex.install(this);
    }
}
