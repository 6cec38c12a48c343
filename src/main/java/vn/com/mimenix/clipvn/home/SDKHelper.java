/*
 * Static entry points that a host app calls to open login, account, verification and billing
 * screens, run auto login and profile requests, share and invite through Facebook, read deep link
 * parameters and drive a floating button. Almost every method reads or writes fields on the
 * NativeVegaID instance from getInstance(), which is the shared state: mCtx (the host activity),
 * mAccount, the stored listeners, the product fields and typeRefreshToken. Screens open by
 * starting VegaIDActivityHome with a "screen show" extra or VegaIDActivityBilling with a "flag"
 * extra. The caller's listener travels through TransportData under "put callback interface" or is
 * stored on the singleton. initContext must run first, because many methods dereference mCtx with
 * no null check.
 */
package vn.com.mimenix.clipvn.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDAutoLogin;
import vn.com.mimenix.clipvn.api.VegaIDCheckReview;
import vn.com.mimenix.clipvn.api.VegaIDGetMessageGame;
import vn.com.mimenix.clipvn.api.VegaIDProfile;
import vn.com.mimenix.clipvn.api.VegaIDRegisterByPhoneNhacVN;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalanceGame;
import vn.com.mimenix.clipvn.floating.FloatingButton;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.object.MessageObject;
import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.ResultBlock;
import vn.com.mimenix.clipvn.object.SDKGabaPaymentObject;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;
import vn.com.mimenix.clipvn.object.VegaIDRegisterByPhoneNhacVNListener;
import vn.com.mimenix.clipvn.object.onPaymentWithLoginListener;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.TransportData;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

import wei.mark.standout.StandOutWindow;

/**
 * Keeps no state of its own; every static method works on the NativeVegaID instance.
 * setLogEventFirebase is the one instance method, so it needs an SDKHelper object while everything
 * else is called on the class.
 */
public class SDKHelper {

    /**
     * Stores an Activity rather than a Context because later calls start activities from it, build
     * dialogs and toasts on it and call startActivityForResult on it. A new call replaces the
     * previous activity.
     */
    public static void initContext(Activity ctx){
        NativeVegaID.getInstance().mCtx = ctx;
    }

    /**
     * Starts Fabric with Crashlytics for the given activity; nothing else in this class depends on
     * it.
     */
    public static void initFabric(Activity ctx){
        Fabric.with(ctx, new Crashlytics());
    }

    /**
     * Sets only the boolean isShow. The int overload below writes a different field, so calling
     * one does not change what the other stored.
     */
    public static void setEnableShowPurchase(boolean isShow){
        NativeVegaID.getInstance().isShow  = isShow;
    }

    /**
     * showPurchaseItem reads this value: 2 sends the purchase to VegaIDRechargeGoogleActivity, and
     * any other value, such as 0 or 1, sends it to VegaIDActivityBilling.
     */
    public static void setEnableShowPurchase(int type){
        NativeVegaID.getInstance().typeShowPurchase  = type;
    }

    /**
     * Only one close listener is held; each call replaces the one stored before.
     */
    public static void setOnCloseSDK(OnCloseSDKListener listener){
        NativeVegaID.getInstance().mOnCloseSDKListener = listener;
    }

    /**
     * Stores a single token-expiry listener on the singleton; a later call replaces it.
     */
    public static void setOnTokenExpired(OnTokenExpiredListener onTokenResult){
        NativeVegaID.getInstance().onTokenExpired = onTokenResult;
    }

    /**
     * Logs a SELECT_CONTENT event whose Bundle holds the three given strings. Any exception,
     * including one from a null analytics object, is caught and logged under the "firebase" tag,
     * so the caller never sees a failure.
     */
    public void setLogEventFirebase(FirebaseAnalytics mFirebaseAnalytics, String itemID, String itemName, String contentType) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception ex) {
            Log.e("firebase", "log event -> fail " + ex.getMessage());
        }
    }

    /**
     * Writes, for each signing certificate of the running package, the Base64 of its digest to the
     * error log under "Facebook hash:". Nothing is returned, so the log is the only place the
     * values appear. Both checked exceptions are logged rather than rethrown.
     */
    public static void getHashKey(Context ctx){
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getApplicationContext().
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh MessageDigest is made per signature so one certificate's bytes never mix
                // into the next digest. The "SHA" algorithm name resolves to SHA-1 in the Java
                // security providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing line break to the encoded text, which also shows
                // up in the log.
                String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("Facebook hash:", sign);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Facebook hash error:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("Facebook hash error:", e.toString());
        }
    }

    /**
     * Shows the Facebook app invite dialog with the app link and preview image taken from string
     * resources. When mCtx is null or AppInviteDialog.canShow() is false, nothing is shown and
     * resultBlock is never called, so callers must not wait on it in those cases.
     */
    public static void FBInviteApp(final ResultBlock resultBlock){
        final Context ctx = NativeVegaID.getInstance().mCtx;
        if(ctx != null) {
            String appLinkUrl = ctx.getString(R.string.app_link_url);
            String previewImageUrl = ctx.getString(R.string.preview_image_url);
            if (NativeVegaID.getInstance().mCtx != null) {
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    final AppInviteDialog appInviteDialog = new AppInviteDialog(NativeVegaID.getInstance().mCtx);
                    // This is the shared callback manager. Results reach it when the host sends
                    // its activity results through onActivityResultShareFacebook.
                    final CallbackManager sCallbackManager = ApplicationBaseVegaID.mCallBackManager;
                    appInviteDialog.registerCallback(sCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                                @Override
                                public void onSuccess(AppInviteDialog.Result result) {
                                    // Result codes given to resultBlock: 0 on success, and 1 for
                                    // both cancel and error. Only the message string tells cancel
                                    // and error apart.
                                    resultBlock.onResult(0, ctx.getString(R.string.success_invite_facebook));
                                }

                                @Override
                                public void onCancel() {
                                    resultBlock.onResult(1, ctx.getString(R.string.invite_facebook_cancel));
                                }

                                @Override
                                public void onError(FacebookException e) {
                                    resultBlock.onResult(1, ctx.getString(R.string.invite_facebook_fail));
                                }
                            }
                    );
                    // The callback above is registered before show, so a result routed through the
                    // shared callback manager always finds it in place.
                    appInviteDialog.show(content);
                }
            }
        }
    }

    /**
     * Returns the value last cached by a successful checkStatus; before that it is whatever the
     * field holds by default.
     */
    public static int getStatus(){
        return NativeVegaID.getInstance().checkReview;
    }



    /**
     * The listener's first argument is -1 on a network error, with data also -1. It is 0 after a
     * successful reply, whose numeric "data" is cached in checkReview. On a failed reply it is the
     * server's "code", and the cached value is left unchanged.
     */
    public static void checkStatus(final OnCheckReviewListener onCheck){
        // Asked from the application's onCreate, before any activity has set mCtx: the request
        // needs no activity, so it is sent without one.
            VegaIDCheckReview checkReview = new VegaIDCheckReview();
            checkReview.setContext(NativeVegaID.getInstance().mCtx);
            // Any JSONException in either branch is only printed, and the listener is then not
            // called at all for that request.
            checkReview.setListener(new LoadObjectListenerV1() {
                @Override
                public void onRequestError(String message) {
                    onCheck.onResultReview(-1, message, -1);
                }

                @Override
                public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                    Log.e("status", response.toString());
                    if (isSuccess) {
                        try {
                            JSONObject js = new JSONObject(response.toString());
                            // "data" is read as a string and turned into an int. A non-numeric
                            // value throws NumberFormatException, which the JSONException catch
                            // does not cover.
                            int data = Integer.parseInt(js.getString("data"));
                            String message = js.getString("message");
                            NativeVegaID.getInstance().checkReview = data;
                            onCheck.onResultReview(0,message,data);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // A failed reply still carries a JSON body; its "code", "data" and
                        // "message" go to the listener unchanged.
                        try {
                            JSONObject js = new JSONObject(response.toString());
                            int code = Integer.parseInt(js.getString("code"));
                            int data = Integer.parseInt(js.getString("data"));
                            String message = js.getString("message");
                            onCheck.onResultReview(code,message,data);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            });
            checkReview.doCheckReview();
    }


	/**
	 * Asks Facebook login for the publish_actions permission and, once login succeeds, opens a
	 * ShareDialog for the given link. A null or empty url, or a null mCtx, does nothing. Cancel
	 * and error are only printed, so the host gets no result.
	 */
	public static void shareFacebook(final String url){
        if(url != null && !url.isEmpty()) {
            final Activity act = NativeVegaID.getInstance().mCtx;
            if(act != null) {
                final List<String> permissionNeeds = Arrays.asList("publish_actions");
                final LoginManager manager = LoginManager.getInstance();
                // The login result comes back later through the host's onActivityResult and
                // onActivityResultShareFacebook. That is why registering the callback after
                // starting the login still catches it.
                manager.logInWithPublishPermissions(act, permissionNeeds);
                manager.registerCallback(ApplicationBaseVegaID.mCallBackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // The activity captured when shareFacebook was called is used
                                // here, even if mCtx has changed by the time login finishes.
                                ShareDialog shareDialog = new ShareDialog(act);
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse(url))
                                        .build();
                                shareDialog.show(linkContent);
                            }

                            @Override
                            public void onCancel() {
                                System.out.println("onCancel");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                System.out.println("onError" + exception.getMessage());
                            }
                        });
            }
        }
	}

	/**
	 * Hands activity results to the shared CallbackManager. The host must call this from its own
	 * onActivityResult, or the callbacks of FBInviteApp and shareFacebook never fire.
	 */
	public static void onActivityResultShareFacebook(int requestCode, int responseCode, Intent data){
		ApplicationBaseVegaID.mCallBackManager.onActivityResult(requestCode, responseCode, data);
	}

	/**
	 * Opens the system chooser with the url as plain text. Nothing happens when mCtx is null or
	 * the url is null or empty.
	 */
	public static void shareWithSelectApp(String url){
		Activity act = NativeVegaID.getInstance().mCtx;
        if(act != null) {
            if (url != null && !url.isEmpty()) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                act.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        }
	}
    /**
     * Looks only at the remembered access token in preferences, not at mAccount. It can return
     * true before any auto login has loaded the account, and it returns false when there is no
     * context.
     */
    public static boolean hasLogin(){
        Context context = NativeVegaID.getInstance().mCtx;
        if(context != null)
            return ! PreferenceUtil.getRememberAccessToken(context).isEmpty();
        return false;
    }
    /**
     * Gọi hàm này khi không cần truy cập action của SDK
     */
    public static void cleanContext(){
        // After this, methods that dereference mCtx without a check throw NullPointerException
        // until initContext runs again. Methods that check it return quietly.
        NativeVegaID.getInstance().mCtx = null;
    }

    /**
     * All clearing is done by NativeVegaID.destroyData; this method adds nothing around it.
     */
    public static void clearCache(){
        NativeVegaID.getInstance().destroyData();
    }

    /**
     * Tries a silent login when a token is remembered and falls back to the login screen when that
     * fails. With no token it opens the login screen at once. The listener is called only on
     * success (code 0); a failed screen login shows a toast such as "message (-1)" instead.
     */
    public static void showLoginWithCheckAuto(VegaIDLoginWithAutoLoginListener listener){
        NativeVegaID.getInstance().onLoginWithAutoListener = listener;
        // The token is read twice from preferences, once for the null check and once for isEmpty.
        if(PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx) != null &&
                ! PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty()){
            showLoginGame(true, new OnVegaIDLoginGameListener() {
                @Override
                public void onLogin(int code, String message, VegaIDAccountObject account, VegaIDLoginType type) {
                    if(code == 0){
                        // The listener is read from the singleton at result time rather than from
                        // the parameter. If showLoginWithCheckAuto is called again before this
                        // result arrives, the newer listener receives it.
                        NativeVegaID.getInstance().onLoginWithAutoListener.onResult(message,account,type);
                    }else{
                        // Second try: showLoginGame(false) opens the login screen, whatever token
                        // is stored.
                        showLoginGame(false, new OnVegaIDLoginGameListener() {
                            @Override
                            public void onLogin(int code, String message, VegaIDAccountObject account, VegaIDLoginType type) {
                                if(code == 0){
                                    NativeVegaID.getInstance().onLoginWithAutoListener.onResult(message,account,type);
                                }else{
                                    Toast.makeText(NativeVegaID.getInstance().mCtx, message
                                            + " (" + code + ")", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                }
            });
        }else{
            // No remembered token, so the silent step is skipped and the login screen is opened
            // directly.
            showLoginGame(false, new OnVegaIDLoginGameListener() {
                @Override
                public void onLogin(int code, String message, VegaIDAccountObject account, VegaIDLoginType type) {
                    if(code == 0){
                        NativeVegaID.getInstance().onLoginWithAutoListener.onResult(message,account,type);
                    }else{
                        Toast.makeText(NativeVegaID.getInstance().mCtx, message
                                + " (" + code + ")", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Sets typeRefreshToken before sending the request. Each request method in this class sets its
     * own value in the same way, so the field names the kind of the request started last.
     */
    public static void getBalance(VegaIDGetBalanceListener listener){
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_GET_BALANCE;
        VegaIDGetBalanceGame getBalance = new VegaIDGetBalanceGame();
        getBalance.setBalanceListener(listener);
        getBalance.doGetBalance();
    }

    /**
     * Reads campaign, channel and partner ids from the data of the activity's launch intent once
     * the deferred app link fetch completes, and stores them on the singleton. The fetched
     * appLinkData itself is not read; only act.getIntent().getData() is parsed.
     */
    public static void setDeepLink(){
        Log.e("setDeepLink", "RUN ...");
        try {
            if(NativeVegaID.getInstance().mCtx != null) {
                AppLinkData.fetchDeferredAppLinkData(NativeVegaID.getInstance().mCtx,
                        new AppLinkData.CompletionHandler() {
                            @Override
                            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                                try {
                                // This callback runs later, so mCtx is read again here. If
                                // cleanContext ran in the meantime, act is null and
                                // act.getIntent() throws, which the catch below handles.
                                Activity act = NativeVegaID.getInstance().mCtx;
                                Intent intent = act.getIntent();
                                Uri data = intent.getData();
                                // Only hierarchical URIs are parsed. An intent with no data, or an
                                // opaque URI such as "mailto:x", takes the else branch, which sets
                                // all four ids to "0".
                                if (data != null && data.isHierarchical()) {
                                    String uritext = intent.getDataString();
                                    // The regex "\\?" splits on a literal '?', so the query string
                                    // and everything after it is dropped and only the part before
                                    // it is parsed.
                                    String path = data.toString().split("\\?")[0];
                                    Log.e("path",path+"|"+uritext);

                                    // Sends a DEEP_LINK analytics event with the trimmed path and
                                    // the device id before any ids are parsed.
                                    GaUtil.getInstant(NativeVegaID.getInstance().mCtx)
                                            .sendEvent("DEEP_LINK",path, Utils.getDeviceId(NativeVegaID.getInstance().mCtx));

                                    String uri = path.replace("//","&");
                                    Log.e("uri",uri+"|");
                                    String[] arrUri = uri.toString().split("&");
                                    if(arrUri != null && arrUri.length > 0){
                                        for(int i = 0 ; i < arrUri.length ; i ++){

                                            // contains() matches the key anywhere in a segment.
                                            // split("=")[1] then takes the text between the first
                                            // and second '='. A matching segment with no '='
                                            // throws ArrayIndexOutOfBoundsException, which the
                                            // catch at the end of this callback handles.
                                            if(arrUri[i].contains(act.getString(R.string.campaign_id))){
                                                NativeVegaID.getInstance().mCampaignId = arrUri[i].split("=")[1];
                                                Log.e("CAMPAIGN",NativeVegaID.getInstance().mCampaignId+"|");
                                            }
                                            // A key that appears in no segment leaves its field
                                            // holding whatever value it had before; it is not
                                            // reset to "0".
                                            if(arrUri[i].contains(act.getString(R.string.ads_channelid))){
                                                NativeVegaID.getInstance().mChannelId = arrUri[i].split("=")[1];
                                                Log.e("ads_channelId",NativeVegaID.getInstance().mChannelId+"|");
                                            }
                                            if(arrUri[i].contains(act.getString(R.string.partnerid))){
                                                NativeVegaID.getInstance().mPartnerId = arrUri[i].split("=")[1];
                                                Log.e("partnerId",NativeVegaID.getInstance().mPartnerId+"|");
                                            }
                                        }
                                    }
                                }
                                else{
                                    // mRefcode is set to "0" only here and in the outer catch; the
                                    // parsing above never reads it from the link.
                                    Log.e("Deep link"," | null | ");
                                    NativeVegaID.getInstance().mPartnerId = "0";
                                    NativeVegaID.getInstance().mRefcode = "0";
                                    NativeVegaID.getInstance().mCampaignId = "0";
                                    NativeVegaID.getInstance().mChannelId = "0";
                                }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            }
        }catch (Exception ex){
            // Reached only when fetchDeferredAppLinkData itself throws during the call. Failures
            // inside the later callback are caught there and do not reset the ids.
            ex.printStackTrace();
            Log.e("Deep link"," | appLinkData null | ");
            NativeVegaID.getInstance().mPartnerId = "0";
            NativeVegaID.getInstance().mRefcode = "0";
            NativeVegaID.getInstance().mCampaignId = "0";
            NativeVegaID.getInstance().mChannelId = "0";
        }

    }

    /**
     * Uses the activity passed in rather than mCtx, so it works even when initContext has not been
     * called. It also stores the close listener for the home screen.
     */
    public static void showLoginZenId(Activity activity, OnVegaIdLoginListener listener, OnVegaIDCloseSDKListener onClose){
        NativeVegaID.getInstance().mOnCloseListener = onClose;
        NativeVegaID.getInstance().isShowRegister = false;
        // Clears the flag that marks a screen as opened from the floating button, so this login
        // counts as a direct call.
        NativeVegaID.getInstance().isFloatingEventClick	= false;
        Intent intent = new Intent(activity, VegaIDActivityHome.class);
        intent.putExtra("screen show", "show login");
        TransportData.getInstant().putObject("put callback interface", listener);
        activity.startActivity(intent);
    }

    /**
     * isActiveMethodSetSandbox records that the host chose a mode explicitly; isSanboxUrl holds
     * the choice itself.
     */
    public static void setSandboxMode(boolean isSandbox){
        NativeVegaID.getInstance().isActiveMethodSetSandbox = true;
        NativeVegaID.getInstance().isSanboxUrl = isSandbox;
    }

    /**
     * Chains login and purchase: a silent login first, then showPurchaseItem on success. If the
     * silent login fails, the login screen opens and a successful login there leads to the same
     * purchase. On the first path only payment code 0 reaches onPayment; on the second path code
     * -1 also does, with null account and way and a vxu of 0.
     */
    public static void showPaymentWithLogin(final SDKProductObject product, final onPaymentWithLoginListener onPayment){
        showLoginGame(true, new OnVegaIDLoginGameListener() {
            @Override
            public void onLogin(int code, String message, final VegaIDAccountObject account, final VegaIDLoginType typeLogin) {
                if(code == 0){
                    // The purchase needs mAccount, which the successful login above is expected to
                    // have set; otherwise showPurchaseItem only shows a not-logged-in toast.
                    showPurchaseItem(product, new OnVegaIdPaymentListener() {
                        @Override
                        public void onPayment(int code, String message, VegaIDPaymentWay type,int vxu) {
                            if(code == 0)
                                onPayment.onResult(0,message,account,typeLogin,type,vxu);
                        }
                    });
                }else{
                    // Any silent login failure, including "no token" (-1), leads here to the login
                    // screen.
                    showLoginGame(false, new OnVegaIDLoginGameListener() {
                        @Override
                        public void onLogin(int code, String message, VegaIDAccountObject account, VegaIDLoginType type) {
                            if(code == 0){
                                showPurchaseItem(product, new OnVegaIdPaymentListener() {
                                    @Override
                                    public void onPayment(int code, String message, VegaIDPaymentWay type, int vxu) {
                                        if(code == 0)
                                            onPayment.onResult(0,message,account,typeLogin,type,vxu);
                                        else if(code == -1)
                                            onPayment.onResult(-1,message,null,typeLogin,null,0);
                                    }
                                });
                            }
                        }
                    });
                }

            }
        });
    }
	
	/**
	 * Sets isShowRegister to true, which the other screen openers set to false, so the home
	 * activity can choose the register screen. The given context starts the activity.
	 */
	public static void showRegisterScreen(Context ctx, OnVegaIdLoginListener listener){
        NativeVegaID.getInstance().isShowRegister = true;
        Intent intent = new Intent(ctx, VegaIDActivityHome.class);
        intent.putExtra("screen show", "show register screen");
        TransportData.getInstant().putObject("put callback interface", listener);
        ctx.startActivity(intent);
    }
	
	/**
	 * Same as showLoginZenId without a close listener, started from the context passed in.
	 */
	public static void showLoginScreen(Context act, OnVegaIdLoginListener listener){
		NativeVegaID.getInstance().isShowRegister = false;
		NativeVegaID.getInstance().isFloatingEventClick = false;
		Intent intent = new Intent(act, VegaIDActivityHome.class);
		intent.putExtra("screen show", "show login");
		TransportData.getInstant().putObject("put callback interface", listener);
		act.startActivity(intent);
	}
	
	/**
	 * The listener is stored on the singleton rather than given to the request object, so a second
	 * call before the first finishes replaces it.
	 */
	public static void registerByPhoneNhacVN(Context ctx, String phone, VegaIDRegisterByPhoneNhacVNListener listener){
		NativeVegaID.getInstance().mRegisterPhoneNhacListener = listener;
		VegaIDRegisterByPhoneNhacVN doRegister = new VegaIDRegisterByPhoneNhacVN(ctx);
		doRegister.setMailPhone(phone);
		doRegister.doRegisterPhone();
	}

	/**
	 * With no remembered token the listener gets -1 and the is_not_login string at once, with null
	 * account and type. Otherwise the listener is stored and the profile request starts once a
	 * time value arrives. The request is built with the given activity, while the time is fetched
	 * with mCtx.
	 */
	private static void autoLogin(final Activity act, OnVegaIDAutoLoginListener listener){
		NativeVegaID.getInstance().isFloatingEventClick = false;
        if(PreferenceUtil.getRememberAccessToken(act).isEmpty()){
            listener.onResult(-1, act.getString(R.string.is_not_login), null, null);
        }else{
            NativeVegaID.getInstance().mAutoLoginListener = listener;
            // The request is built inside the callback, so it is sent only after
            // SDKUtils.setOnTime has delivered a time string, which is then set on the request.
            SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDAutoLogin doLogin = new VegaIDAutoLogin(act, null);
                    doLogin.setTime(time);
                    doLogin.getProfile();
                }
            });
        }
	}
	
	/**
	 * Public form that works from mCtx, so initContext must have run; with a null mCtx the token
	 * lookup or getString below will fail. With no token, the listener is called synchronously
	 * with -1.
	 */
	public static void autoLogin(final OnVegaIDAutoLoginListener listener){
		NativeVegaID.getInstance().isFloatingEventClick = false;
		if(PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty()){
			listener.onResult(-1, NativeVegaID.getInstance().mCtx.getString(R.string.is_not_login), null, null);
		}else{
			NativeVegaID.getInstance().mAutoLoginListener = listener;
			// For the game service types (VEGAGAME, ZENID) the auto login answers through
			// mLoginGameListener, so that one hands the result on to this listener.
			NativeVegaID.getInstance().mLoginGameListener = new OnVegaIDLoginGameListener() {
				@Override
				public void onLogin(int code, String message, VegaIDAccountObject account, VegaIDLoginType type) {
					listener.onResult(code, message, account, type);
				}
			};
            SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDAutoLogin doLogin = new VegaIDAutoLogin(NativeVegaID.getInstance().mCtx, null);
                    doLogin.setTime(time);
                    doLogin.getProfile();
                }
            });

		}
	}
	
	/**
	 * Opens the plain login screen. With a null mCtx it logs "context is null" instead of
	 * throwing, and the listener is never called.
	 */
	public static void showLogin(OnVegaIdLoginListener listener){
		NativeVegaID.getInstance().isFloatingEventClick = false;
		NativeVegaID.getInstance().isShowRegister = false;
		if(NativeVegaID.getInstance().mCtx != null){
			Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
			intent.putExtra("screen show", "show login");
			TransportData.getInstant().putObject("put callback interface", listener);
			NativeVegaID.getInstance().mCtx.startActivity(intent);
		}else{
			Log.e("SDKLOG","context is null");
		}
	}

	
	/**
	 * Fetches the server message. When parseJson reports the current time inside the message's
	 * window, it shows an alert whose only button ends the process. Request errors are only
	 * printed.
	 */
	public static void setServerMessageId(){
		
		VegaIDGetMessageGame getMessage = new VegaIDGetMessageGame();
		getMessage.setListenerSuccess(new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				if(parseJson(response.toString())){
	                // The dialog is built on mCtx when the response arrives, so mCtx must still
	                // hold a live activity at that point.
	                AlertDialog alertDialog = new AlertDialog.Builder(NativeVegaID.getInstance().mCtx).create();
	                alertDialog.setTitle("Thông báo");
	                alertDialog.setMessage(MessageObject.getInstance().getMsg());
	                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                // System.exit(0) ends the whole app process, not just the
	                                // dialog.
	                                System.exit(0);
	                            }
	                        });
	                alertDialog.show();
				}
				
			}
		});
			
			
		getMessage.setListenerError(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
			
		getMessage.getMessage();
	}	
		
	
	/**
	 * Stores the server message and returns true when the current time
	 * (in seconds) lies between "fts" and "tts".
	 */
	public static boolean parseJson(String result){
		Log.e("log response", result + "|");
		try {
			JSONObject jObject = new JSONObject(result);
			// The shared MessageObject is filled before the time check, so its text changes even
			// when false is returned. A missing field throws JSONException midway and can leave it
			// partly updated.
			MessageObject msgObject = MessageObject.getInstance();
			msgObject.setFrom(jObject.getString("from"));
			msgObject.setFts(jObject.getString("fts"));
			msgObject.setTo(jObject.getString("to"));
			msgObject.setTts(jObject.getString("tts"));
			msgObject.setMsg(jObject.getString("msg"));
			
			// Dividing by 1000 turns milliseconds into seconds, so "fts" and "tts" are compared as
			// seconds despite the variable names.
			long toMilliseconds = System.currentTimeMillis()/1000;

            // Parsed as an int. A value outside the int range, or one that is not a number, throws
            // NumberFormatException, which the JSONException catch does not handle, so it reaches
            // the caller.
            long ftsMiniseconds = Integer.parseInt(jObject.getString("fts"));
			
			long ttsMiniseconds = Integer.parseInt(jObject.getString("tts"));
			Log.d("time", ftsMiniseconds + ".." + toMilliseconds + ".." + ttsMiniseconds);
			// Both bounds are exclusive. With fts 1000 and tts 2000, a now of 1500 gives true,
			// while a now of 1000 or 2000 gives false.
			if(ftsMiniseconds < toMilliseconds && toMilliseconds < ttsMiniseconds){
				return true;
			}else{
				return false;
			}
			
		} catch (JSONException e) {
			Log.e("error", e.toString());
			e.printStackTrace();
			return false;
		}	
	}
	
	/**
	 * 
	 * @param isAuto 
	 * true: khong hien man hinh login
	 * false : hien man hinh login, neu chua co tai khoan provider
	 */
	public static void showLoginGame(boolean isAuto, OnVegaIDLoginGameListener listener){
		NativeVegaID.getInstance().isFloatingEventClick = false;
    	NativeVegaID.getInstance().isShowRegister = false;
    	if(isAuto){
    		if(!PreferenceUtil.getRememberAccessToken(NativeVegaID.getInstance().mCtx).isEmpty()){
                // Replaces any listener stored before, including the forwarding one that autoLogin
                // installs.
                NativeVegaID.getInstance().mLoginGameListener  =  listener;
    			SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDAutoLogin doLogin = new VegaIDAutoLogin(NativeVegaID.getInstance().mCtx, null);
                        doLogin.setTime(time);
                        doLogin.getProfile();
                    }
                });

			}else{
				listener.onLogin(-1, "Chưa login", null, null);
			}
    	}else{
    		// mCtx is used with no null check, so this branch throws when initContext has not run
    		// or cleanContext cleared it.
    		Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
    		intent.putExtra("screen show", "show login game");
    		TransportData.getInstant().putObject("put callback interface", listener);
    		NativeVegaID.getInstance().mCtx.startActivity(intent);
    	}
	}
	
	/**
	 * Needs mAccount to be set, which happens outside this class after a login. Without it, only a
	 * not_login toast is shown and the listener is not called.
	 */
	public static void showAccountInfo(OnVegaIDShowAccountInfoListener listener){
		if(NativeVegaID.getInstance().mAccount != null){			
			Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
			intent.putExtra("screen show", "show account information");
			TransportData.getInstant().putObject("put callback interface", listener);
			NativeVegaID.getInstance().mCtx.startActivity(intent);
		}else{
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Opens the same "show account information" screen as showAccountInfo; the isShowHistory flag
     * set first is the only difference in what is sent.
     */
    public static void showHistory(OnVegaIDShowAccountInfoListener listener){
        if(NativeVegaID.getInstance().mAccount != null){
            NativeVegaID.getInstance().isShowHistory = true;
            Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show account information");
            TransportData.getInstant().putObject("put callback interface", listener);
            NativeVegaID.getInstance().mCtx.startActivity(intent);
        }else{
            Toast.makeText(NativeVegaID.getInstance().mCtx,
                    NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Uses the given activity for both the intent and the toast. It stores the close listener only
	 * when an account is present.
	 */
	public static void showAccountInfoZenId(Activity activity, OnVegaIDShowAccountInfoListener listener, OnVegaIDCloseSDKListener onClose){
		if(NativeVegaID.getInstance().mAccount != null){			
			Intent intent = new Intent(activity, VegaIDActivityHome.class);
			intent.putExtra("screen show", "show account information");
			TransportData.getInstant().putObject("put callback interface", listener);
			NativeVegaID.getInstance().mOnCloseListener = onClose;
			activity.startActivity(intent);
		}else{
			Toast.makeText(activity, activity.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies the product's id, name, type and price onto the singleton before any activity starts,
	 * and stores the listener in mPaymentListener rather than in TransportData.
	 */
	public static void showPurchaseItem(SDKProductObject product, OnVegaIdPaymentListener listener){
		if(NativeVegaID.getInstance().mAccount != null){
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mProductId = product.getProductId();
			NativeVegaID.getInstance().mProductName = product.getProductName();
			NativeVegaID.getInstance().mProductType = product.getProductType();
			NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước";
			NativeVegaID.getInstance().mAmount = product.getProductRequestPrice();
			NativeVegaID.getInstance().mPaymentListener = listener;
			// type 2 routes the purchase to Google billing
			if(NativeVegaID.getInstance().typeShowPurchase != 2){
				Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
				intent.putExtra("flag", "thanh toán gói cước");
				intent.putExtra("amount", product);
				intent.putExtra("package amount", product.getProductName());
				NativeVegaID.getInstance().mCtx.startActivity(intent);
			}else{
                // This intent carries no extras, so the Google billing activity can learn the
                // product only from the singleton fields set above.
                Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDRechargeGoogleActivity.class);
                NativeVegaID.getInstance().mCtx.startActivity(intent);
			}
		}else{
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Logs a Facebook app event with the current user's id and name.
	 * @param eventName name of the event to log
	 * @param mRequestTime time of the payment request
	 * @param money amount paid
	 */
	public static void logEventFacebookPayment(String eventName,String mRequestTime,String money){
		VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
		Context context = NativeVegaID.getInstance().mCtx;
		
		if(account != null && context != null){
			try {
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				Bundle parameters = new Bundle();
				parameters.putString("User ID", account.mId);
				parameters.putString("User Name", account.mName);
				parameters.putString("money", money);
				parameters.putString("date time", mRequestTime);
				logger.logEvent(eventName, parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Unlike showPurchaseItem, it ignores typeShowPurchase and always opens VegaIDActivityBilling.
	 * It also passes the listener through TransportData instead of mPaymentListener.
	 */
	public static void showPaymentOTT(Activity activity,SDKProductObject product, OnVegaIdPaymentListener listener){
		if(NativeVegaID.getInstance().mAccount != null){
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mProductId = product.getProductId();
			NativeVegaID.getInstance().mProductName = product.getProductName();
			NativeVegaID.getInstance().mProductType = product.getProductType();
			NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước";
			NativeVegaID.getInstance().mAmount = product.getProductRequestPrice();
			Intent intent = new Intent(activity, VegaIDActivityBilling.class);
			intent.putExtra("flag", "thanh toán gói cước");
			intent.putExtra("amount", product);
			intent.putExtra("package amount", product.getProductName());
			TransportData.getInstant().putObject("put callback interface", listener);
			activity.startActivity(intent);
		}else{
			Toast.makeText(activity, activity.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Needs only a non-null mCtx, not a logged-in account. When mCtx is null, nothing is sent and
	 * the listener is never called.
	 */
	public static void getAccountInfo(final OnVegaIDGetAccountInfoListener listener){
		final Context act = NativeVegaID.getInstance().mCtx;
		if(act != null){
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_GET_ACCOUNT;
			NativeVegaID.getInstance().mGetAccountLisnter = listener;
            SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDProfile getProfile = new VegaIDProfile(NativeVegaID.getInstance().mCtx, null, "");
                    // Type 2 is set the same way in both getAccountInfo overloads for this
                    // account-info request.
                    getProfile.setType(2);
                    getProfile.setTime(time);
                    getProfile.getProfile();
                }
            });
		}
	}
	
	/**
	 * This overload needs mAccount instead of mCtx. It builds the request with the given activity,
	 * but setOnTime still reads mCtx. Without an account the listener is never called.
	 */
	public static void getAccountInfo(final Activity act, final OnVegaIDGetAccountInfoListener listener){
		if(NativeVegaID.getInstance().mAccount != null){
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_GET_ACCOUNT;
			NativeVegaID.getInstance().mGetAccountLisnter = listener;
            SDKUtils.setOnTime(NativeVegaID.getInstance().mCtx,new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDProfile getProfile = new VegaIDProfile(act, null, "");
                    getProfile.setType(2);
                    getProfile.setTime(time);
                    getProfile.getProfile();
                }
            });
		}
	}
	
	/**
	 * Stores mTypeRecharge and the coin object for the billing screen. The listener goes through
	 * TransportData, and no product fields on the singleton are touched.
	 */
	public static void showRechargeGameCoin(SDKRecharseCoinObject recharse, OnVegaIdPaymentListener listener){
		if(NativeVegaID.getInstance().mAccount != null){
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mTypeRecharge = "thanh toán gói cước game";
			Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
			intent.putExtra("flag", "thanh toán gói cước game");
			intent.putExtra("amount", recharse);
			TransportData.getInstant().putObject("put callback interface", listener);
			NativeVegaID.getInstance().mCtx.startActivity(intent);
		}else{
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * mCtx is read before the login check, so the not_login toast also uses it and needs it to be
	 * non-null.
	 */
	public static void showVerifyScreen(OnVegaIdVerifyListener listener){
		Activity activity = NativeVegaID.getInstance().mCtx;
		if(NativeVegaID.getInstance().mAccount != null){
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT;
			Intent intent = new Intent(activity, VegaIDActivityHome.class);
			intent.putExtra("screen show", "verify");
			TransportData.getInstant().putObject("put callback interface", listener);
			activity.startActivity(intent);
		}else{
			Toast.makeText(activity, activity.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Clears the in-memory login and the remembered token. Afterwards hasLogin returns false and
	 * the auto-login paths report not logged in. The floating button and any Facebook session are
	 * left as they are.
	 */
	public static void doLogout(){
		NativeVegaID.getInstance().isLogined = false;
		NativeVegaID.getInstance().mAccount = null;
		PreferenceUtil.removeRememberToken(NativeVegaID.getInstance().mCtx);
	}
	
	/**
	 * Only copies the three values; nothing here checks them, and a null role throws
	 * NullPointerException.
	 */
	public static void setRole(SDKRoleObject role){
		NativeVegaID.getInstance().mRoleId = role.getRoleId();
		NativeVegaID.getInstance().mRoleName = role.getRoleName();
		NativeVegaID.getInstance().mServerId = role.getServerId();
	}
	
	/**
	 * Any non-zero status counts as verified; the result is false when no account is loaded.
	 */
	public static boolean isVerifyPhone(){
		if(NativeVegaID.getInstance().mAccount != null && NativeVegaID.getInstance().mAccount.mVerify_Mobile_Status != 0){
			return true;
		}
		
		return false;
	}
	
	public static boolean isVerifyEmail(){
		if(NativeVegaID.getInstance().mAccount != null && NativeVegaID.getInstance().mAccount.mVerify_Email_Status != 0){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike the other payment openers, it does not check mAccount before copying the product
	 * fields and starting billing.
	 */
	public static void showPaymentGaba(Activity activity, SDKGabaPaymentObject product, OnVegaIdPaymentListener listener){
		NativeVegaID.getInstance().mProductId = product.getProductId();
		NativeVegaID.getInstance().mProductName = product.getProductName();
		NativeVegaID.getInstance().mProductType = product.getProductType();
		NativeVegaID.getInstance().mTypeRecharge = "thanh toán cho gaba";
		NativeVegaID.getInstance().mAppNameCurrent = product.getAppName();
		NativeVegaID.getInstance().mPlayer = product.getPlayer();
		NativeVegaID.getInstance().mAmount = product.getProductAmount();
		Intent intent = new Intent(activity, VegaIDActivityBilling.class);
		intent.putExtra("flag", "thanh toán cho gaba");
		TransportData.getInstant().putObject("put callback interface", listener);
		activity.startActivity(intent);
	}
	
	/**
	 * Keeps the caller's original string when it parses above zero ("12.5" stays "12.5"). "0",
	 * "-3" and "NaN" all store "0", since NaN > 0 is false. A null or non-numeric string throws,
	 * and the exception reaches the caller.
	 */
	public static void setAmountZen(String zen){
		if(Double.parseDouble(zen) > 0){
			NativeVegaID.getInstance().mZenAmount = zen;
		}else{
			NativeVegaID.getInstance().mZenAmount = "0";
		}
	}
	
	/**
	 * Hands two callbacks to the home screen through TransportData under separate keys, one for
	 * account events and one for payments.
	 */
	public static void showAccountZenId(OnVegaIDShowAccountInfoListener listener, OnVegaIdPaymentListener payment){
		if(NativeVegaID.getInstance().mAccount != null){			
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PROFILE;
			Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityHome.class);
			intent.putExtra("screen show", "show account information");
			TransportData.getInstant().putObject("put callback interface", listener);
			TransportData.getInstant().putObject("passing callback payment", payment);
			NativeVegaID.getInstance().mCtx.startActivity(intent);
		}else{
			Toast.makeText(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().mCtx.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Like showRechargeGameCoin, but the flag is "RECHARGE_ZEN" and the listener is stored in
	 * mPaymentListener instead of TransportData.
	 */
	public static void showRechaseZenId(SDKRecharseCoinObject recharse, OnVegaIdPaymentListener listener){
		Activity activity = NativeVegaID.getInstance().mCtx;
		if(NativeVegaID.getInstance().mAccount != null){
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mTypeRecharge = "RECHARGE_ZEN";
			Intent intent = new Intent(activity, VegaIDActivityBilling.class);
			intent.putExtra("flag", "RECHARGE_ZEN");
			intent.putExtra("amount", recharse);
			NativeVegaID.getInstance().mPaymentListener = listener;
			
			activity.startActivity(intent);
			
		}else{
			Toast.makeText(activity, activity.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Registers a receiver for the floating button's two broadcast actions and shows the button
	 * when overlay drawing is allowed. When it is not allowed, it asks the user to open the
	 * overlay settings.
	 */
	public static void setFloatingPoint(final OnVegaIDShowAccountInfoListener onShow, final OnVegaIDLoginGameListener onLoginListener){
		final Context context = NativeVegaID.getInstance().mCtx;
		Log.e("SDKHelper", "FLOATING POINT - SET UP");
		// Uses the context captured at the start; a null context skips the unregister step.
		if(context != null && NativeVegaID.getInstance().myBroadcast != null){
			unregisterFloatingReceiver(context, NativeVegaID.getInstance().myBroadcast);
		}
		// The previous receiver is unregistered first, then a new one is registered and
		// replaces myBroadcast, so it can later be unregistered through isHideFloatingButton.
		final BroadcastReceiver myBroadcast = new BroadcastReceiver() {
			
			// SHOW_WINFORMATION_USER opens account info, and SHOW_LOGIN_SCREEN opens the login
			// game screen. Any other action is ignored.
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				Log.e("SDKHelper", "FLOATING POINT - RECEIVED CLICK");
				if(intent.getAction().equals("com.action.SHOW_WINFORMATION_USER")) {
					showAccountInfo(onShow);
				} else if (intent.getAction().equals("com.action.SHOW_LOGIN_SCREEN")) {

					showLoginGame(false, onLoginListener);
					// Set after showLoginGame because that call resets isFloatingEventClick to
					// false; in the reverse order the flag would end up false.
					NativeVegaID.getInstance().isFloatingEventClick = true;
			    }
			}		
		};

		NativeVegaID.getInstance().myBroadcast = myBroadcast;
		
		IntentFilter filterFloating = new IntentFilter();
		filterFloating.addAction("com.action.SHOW_WINFORMATION_USER");
		filterFloating.addAction("com.action.SHOW_LOGIN_SCREEN");
		// The receiver is registered even when the overlay permission is missing, so broadcasts
		// are handled once the button appears later.
		registerFloatingReceiver(NativeVegaID.getInstance().mCtx, myBroadcast, filterFloating);
		
		// Overlay permission is checked only on API 23 and above; older versions show the button
		// directly.
		if (Build.VERSION.SDK_INT >= 23) {
		    if (!Settings.canDrawOverlays(context)) {
		        Log.e("SDKHelper", "FLOATING POINT - CHECK PERMISSION");
		        AlertDialog.Builder builder = new AlertDialog.Builder(NativeVegaID.getInstance().mCtx);
		        String message  = NativeVegaID.getInstance().mCtx.getString(R.string.control_show_floating_button_screen);
		        builder.setMessage(message)
		        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   dialog.dismiss();
		        	   }
		        }).setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				                    Uri.parse("package:" + NativeVegaID.getInstance().mCtx.getPackageName()));
				            // The result of this request comes back to the host activity's
				            // onActivityResult. The button appears only when this method is called
				            // again after the permission is granted.
				            NativeVegaID.getInstance().mCtx.startActivityForResult(intent, Constant.MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW);
						
					}
				}).create().show();	    
		    }else{
		    	// isShowFloatingButton guards against opening a second window when this method
		    	// runs again.
		    	if (!NativeVegaID.getInstance().isShowFloatingButton) {
		    		Log.e("SDKHelper", "FLOATING POINT - SHOW FLOATING POINT");
		    		NativeVegaID.getInstance().isFloatingEventClick = true;
		    		StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class,StandOutWindow.DEFAULT_ID);
		    	}
		    	// Set whether or not the window was just opened, so later calls skip
		    	// StandOutWindow.show.
		    	NativeVegaID.getInstance().isShowFloatingButton = true;
		    }
		} else {
			if (!NativeVegaID.getInstance().isShowFloatingButton) {
				NativeVegaID.getInstance().isFloatingEventClick = true;
				StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class,StandOutWindow.DEFAULT_ID);
				Log.e("SDKHelper", "FLOATING POINT - SHOW FLOATING POINT");
			}
			NativeVegaID.getInstance().isShowFloatingButton = true;
		}
	}
	
	/**
	 * Same flow as setFloatingPoint, but the login action opens showLoginScreen with an
	 * OnVegaIdLoginListener. Unlike setFloatingPoint, it registers without first unregistering the
	 * receiver already stored in myBroadcast.
	 */
	public static void setFloatingPointOTT(final OnVegaIDShowAccountInfoListener onShow, final OnVegaIdLoginListener onLoginListener){
		final Context context = NativeVegaID.getInstance().mCtx;
		final BroadcastReceiver myBroadcast = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				if(intent.getAction().equals("com.action.SHOW_WINFORMATION_USER")) {
					showAccountInfo(onShow);
				} else if (intent.getAction().equals("com.action.SHOW_LOGIN_SCREEN")) {
			    	// isFloatingEventClick is set to true after this call because showLoginScreen
			    	// resets it to false.
			    	showLoginScreen(NativeVegaID.getInstance().mCtx, onLoginListener);
			    	NativeVegaID.getInstance().isFloatingEventClick = true;
			    	Log.e("aa", "ahihi");
			    }
			}		
		};
		// Overwrites the stored receiver, so isHideFloatingButton later unregisters only this
		// newest one.
		NativeVegaID.getInstance().myBroadcast = myBroadcast;
		IntentFilter filterFloating = new IntentFilter();
		filterFloating.addAction("com.action.SHOW_WINFORMATION_USER");
		filterFloating.addAction("com.action.SHOW_LOGIN_SCREEN");
		registerFloatingReceiver(NativeVegaID.getInstance().mCtx, myBroadcast, filterFloating);
		
		if (Build.VERSION.SDK_INT >= 23) {
		    if (!Settings.canDrawOverlays(context)) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(NativeVegaID.getInstance().mCtx);
		        String message  = NativeVegaID.getInstance().mCtx.getString(R.string.control_show_floating_button_screen);
		        builder.setMessage(message)
		        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   dialog.dismiss();
		        	   }
		        }).setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				                    Uri.parse("package:" + NativeVegaID.getInstance().mCtx.getPackageName()));
				            NativeVegaID.getInstance().mCtx.startActivityForResult(intent, Constant.MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW);
						
					}
				}).create().show();	    
		    }else{
		    	if (!NativeVegaID.getInstance().isShowFloatingButton) {
		    		NativeVegaID.getInstance().isFloatingEventClick = true;
		    		StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class,StandOutWindow.DEFAULT_ID);
		    	}
		    	NativeVegaID.getInstance().isShowFloatingButton = true;
		    }
		} else {
			if (!NativeVegaID.getInstance().isShowFloatingButton) {
				NativeVegaID.getInstance().isFloatingEventClick = true;
				StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class,StandOutWindow.DEFAULT_ID);
			}
			NativeVegaID.getInstance().isShowFloatingButton = true;
		}
	}
	
	/**
	 * Despite the name, true shows the window and registers the stored receiver again, while false
	 * hides both.
	 */
	public static void isHideFloatingButton(boolean isShow){
		if(isShow){
			NativeVegaID.getInstance().isFloatingEventClick = true;
			NativeVegaID.getInstance().isShowFloatingButton = true;
			// StandOutWindow.show runs before the null check on mCtx below, so it receives mCtx
			// even when that is null.
			StandOutWindow.show(NativeVegaID.getInstance().mCtx, FloatingButton.class,StandOutWindow.DEFAULT_ID);
			if(NativeVegaID.getInstance().mCtx != null){
				IntentFilter filterFloating = new IntentFilter();
				filterFloating.addAction("com.action.SHOW_WINFORMATION_USER");
				filterFloating.addAction("com.action.SHOW_LOGIN_SCREEN");
				// Re-registers the receiver last stored by setFloatingPoint or
				// setFloatingPointOTT; neither method has to be called again.
				registerFloatingReceiver(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().myBroadcast, filterFloating);
			}
		}else{
			// The window is closed only when the button was marked as shown. The receiver is
			// unregistered whenever it is still registered.
			if(NativeVegaID.getInstance().isShowFloatingButton){
				StandOutWindow.closeAll(NativeVegaID.getInstance().mCtx, FloatingButton.class);
			}
			if(NativeVegaID.getInstance().mCtx != null && NativeVegaID.getInstance().myBroadcast != null){
				unregisterFloatingReceiver(NativeVegaID.getInstance().mCtx, NativeVegaID.getInstance().myBroadcast);
			}
			// Both flags are reset even when the window was not shown, so the next
			// setFloatingPoint call opens it again.
			NativeVegaID.getInstance().isShowFloatingButton = false;
			NativeVegaID.getInstance().isFloatingEventClick	= false;
		}
	}
	
	/**
	 * Used for every floating-button registration in this class, so the API level check lives in
	 * one place.
	 */
	private static void registerFloatingReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter){
		// On API 33 and above, the overload with RECEIVER_NOT_EXPORTED keeps the receiver from
		// being exported; that constant and overload do not exist below 33.
		if (Build.VERSION.SDK_INT >= 33) {
			ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(receiver, filter);
		}
	}
	
	private static void unregisterFloatingReceiver(Context ctx, BroadcastReceiver receiver){
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver not registered
			// with this context. Catching it lets this be called twice, or before any
			// registration, without failing.
			ctx.unregisterReceiver(receiver);
		} catch (IllegalArgumentException ex) {
			// not registered with this context
		}
	}
	
	/**
	 * Opens the wallet top-up screen with the listener stored in mOnRechargeVxuListener. When not
	 * logged in, the listener is called with -999, the not_login text, null and 0, rather than a
	 * toast being shown.
	 */
	public static void showRechargeWalletVxu(VegaIDRechargeVxuListener listener){
		if(NativeVegaID.getInstance().mAccount != null){
			NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
			NativeVegaID.getInstance().mTypeRecharge = "nạp vxu vào tài khoản vegaid";
			NativeVegaID.getInstance().mOnRechargeVxuListener = listener;
			Intent intent = new Intent(NativeVegaID.getInstance().mCtx, VegaIDActivityBilling.class);
			intent.putExtra("flag", "nạp vxu vào tài khoản vegaid");
			NativeVegaID.getInstance().mCtx.startActivity(intent);
		}else{
			listener.onResult(-999, NativeVegaID.getInstance().mCtx.
					getString(R.string.not_login), null,0);
		}
	}

	/*
	 * ENUM type struct returned
	 */
	public enum VegaIDUpdateAccountType {
		LOGOUT,
		CHANGE_AVATAR,
		CHANGE_EMAIL,
		CHANGE_PHONE,
		CONNECT_SOCIAL,
		UPDATE_INFO,
		UPDATE_IDENTITY,
		CANCEL_CONNECT,
		RECHASE_ZEN,
		RECHARGE_VXU,
		CLOSE_APP,
		CHANGE_PASSWORD,
		UPGRADE_ACCOUNT
	}

	/**
	 * Passed as the login type to OnVegaIDLoginGameListener.onLogin and
	 * onPaymentWithLoginListener.onResult in this class.
	 */
	public enum VegaIDLoginType {
		REGISTER_USERNAME,
		REGISTER_EMAIL,
		REGISTER_PHONE,
		NORMAL_LOGIN,
		LOGIN_FACEBOOK,
		LOGIN_GOOGLE,
		LOGIN_QUICK
	}

	public enum VegaIDVerifyType {
		EMAIL,
		PHONE,
		EMAIL_OR_PHONE
	}

	/**
	 * VEGAGAME and ZENID are the types whose auto login answers through mLoginGameListener, as the
	 * autoLogin comment notes.
	 */
	public enum VegaIDServiceType {
		VEGAID,
		VEGAGAME,
		ZENID,
		GABAID,
		GAME_OFFLINE
	}

	public enum VegaIDQuickRegisterType {
		GONE_REGISTER_VIA_MAIL_PHONE,
		PHONE_REGISTER,
		EMAIL_REGISTER,
		PHONEORMAIL_REGISTER
	}

	public enum VegaIDRegisterWayFirst {
		QUICK_REGISTER,
		NORMAL_REGISTER
	}

	/**
	 * Passed as the payment way to OnVegaIdPaymentListener.onPayment; showPaymentWithLogin hands
	 * it on unchanged to its own listener.
	 */
	public enum VegaIDPaymentWay {
		CARD,
		ATM,
		VISA,
		GOOGLE,
		VXU,
		CLOSE_APP,
		CLIPCARD,
		TELCO
	}

	/**
	 * Declares no constants; the lone semicolon ends an empty constant list.
	 */
	public enum VegaIDTypeOption {
		;
	}
}
