/*
 * Hosts the Unity player full screen, passes it lifecycle, configuration, focus, key and touch
 * events, and connects an account SDK to Unity. Static entry points start auto login, the login
 * screen, account info, logout and coin recharge through SDKHelper, and the SDK listeners report
 * back with UnitySendMessage on the GameObject named by ZenObject. onCreate must run before these
 * entry points, since it sets the static instance and gives the SDK its context. A receiver is
 * live only between onResume and onPause, and App Indexing view tracking runs between onStart and
 * onStop.
 */
package com.jalbetix.casino;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;

public class UnityPlayerActivity extends Activity {
    /**
     * Set in onCreate and used as the Toast context by the recharge listener.
     */
    public static UnityPlayerActivity UnityPlayerActivityInstance = null;
    /**
     * GameObject and method names for UnitySendMessage; they must match the receiving object and
     * methods on the Unity side.
     */
    public static String ZenObject = "ZenPlaySDK";
    public static String LoginCallback = "OnLoginCallback";
    public static String LogoutCallback = "OnLogoutCallback";
    public static String UpdateDisplayName = "OnUpdateNickName";
    protected UnityPlayer mUnityPlayer;
    /**
     * Handles the two SDK actions registered in onResume; a login on a different device forces an
     * SDK logout.
     */
    private BroadcastReceiver onClose = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.action.LOGIN_DIFFERENT_DEVICE".equals(intent.getAction())) {
                SDKHelper.doLogout();
            }
            if (intent.getAction() == "com.action.CLOSE_SDK") {
            }
            // Each received intent is removed as a sticky broadcast, so a stale one is not
            // delivered again when onResume re-registers the receiver.
            context.removeStickyBroadcast(intent);
        }
    };
    /**
     * App Indexing client, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UnityPlayerActivityInstance = this;
        // The no-title feature must be requested before setContentView, so it comes ahead of the
        // player setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Gives the SDK this activity as context before any entry point uses it; onResume repeats
        // this.
        SDKHelper.initContext(this);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        this.mUnityPlayer = new UnityPlayer(this);
        setContentView(this.mUnityPlayer);
        this.mUnityPlayer.requestFocus();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Opens the SDK account info screen only when an account is logged in; otherwise nothing is
     * shown and Unity gets no message.
     */
    public static void ShowInfo(String ZenAmount) {
        if (NativeVegaID.getInstance().mAccount != null) {
            OnVegaIDShowAccountInfoListener onShowAccount = new OnVegaIDShowAccountInfoListener() {
                @Override
                public void onChanged(String UserInfo, VegaIDAccountObject UserAccount, SDKHelper.VegaIDUpdateAccountType StatusCode) {
                    // LOGOUT and CANCEL_CONNECT send the logout callback and UPDATE_INFO sends the
                    // new nickname. CLOSE_APP, CHANGE_AVATAR, CHANGE_EMAIL, CONNECT_SOCIAL,
                    // UPDATE_IDENTITY and any other status send nothing.
                    if (StatusCode != SDKHelper.VegaIDUpdateAccountType.CLOSE_APP) {
                        if (StatusCode == SDKHelper.VegaIDUpdateAccountType.LOGOUT) {
                            UnityPlayerActivity.SendDataLogoutCallBack();
                        } else if (StatusCode != SDKHelper.VegaIDUpdateAccountType.CHANGE_AVATAR) {
                            if (StatusCode == SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL) {
                                // nothing to report to Unity
                            } else if (StatusCode != SDKHelper.VegaIDUpdateAccountType.CONNECT_SOCIAL) {
                                if (StatusCode == SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO) {
                                    UnityPlayerActivity.SendDataUpdateCallback(UserAccount.mNickName);
                                } else if (StatusCode == SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY) {
                                    // nothing to report to Unity
                                } else if (StatusCode == SDKHelper.VegaIDUpdateAccountType.CANCEL_CONNECT) {
                                    UnityPlayerActivity.SendDataLogoutCallBack();
                                }
                            }
                        }
                    }
                }
            };
            SDKHelper.showAccountInfo(onShowAccount);
        }
    }

    public static void AutoLogin() {
        OnVegaIDAutoLoginListener onAutoLogin = new OnVegaIDAutoLoginListener() {
            @Override
            public void onResult(int ErrorCode, String ErrorMessage, VegaIDAccountObject UserAccount, SDKHelper.VegaIDLoginType LoginType) {
                Log.e("Auto Login", "call back");
                // Only error code 0 is forwarded; for any other code Unity receives no message.
                if (ErrorCode == 0) {
                    // Copies the SDK account into AccountSession, whose public field names become
                    // the JSON keys.
                    AccountSession CurrentPlayer = new AccountSession();
                    CurrentPlayer.AccountId = UserAccount.mId;
                    CurrentPlayer.AccountName = UserAccount.mName;
                    CurrentPlayer.AccessToken = UserAccount.mAccess_Token;
                    CurrentPlayer.RefreshToken = UserAccount.mRefresh_Token;
                    CurrentPlayer.NickName = UserAccount.mNickName;
                    SendDataLoginCallBack(CurrentPlayer, LoginCallback);
                }
            }
        };
        SDKHelper.autoLogin(onAutoLogin);
    }

    /**
     * Shows the SDK login screen with its auto-login check; this listener gets no error code and
     * forwards every result to Unity as a login.
     */
    public static void ShowLogin() {
        VegaIDLoginWithAutoLoginListener onLogin = new VegaIDLoginWithAutoLoginListener() {
            @Override
            public void onResult(String ErrorMessage, VegaIDAccountObject UserAccount, SDKHelper.VegaIDLoginType LoginType) {
                AccountSession CurrentPlayer = new AccountSession();
                CurrentPlayer.AccountId = UserAccount.mId;
                CurrentPlayer.AccountName = UserAccount.mName;
                CurrentPlayer.AccessToken = UserAccount.mAccess_Token;
                CurrentPlayer.RefreshToken = UserAccount.mRefresh_Token;
                CurrentPlayer.NickName = UserAccount.mNickName;
                SendDataLoginCallBack(CurrentPlayer, LoginCallback);
            }
        };
        SDKHelper.showLoginWithCheckAuto(onLogin);
    }

    /**
     * Sends the session as JSON to the method named by type_callback. For example, AccountId "42"
     * and NickName "Bo" become {"AccountId":"42",...,"NickName":"Bo"}, and Gson leaves out null
     * fields.
     */
    public static void SendDataLoginCallBack(AccountSession CurrentPlayer, String type_callback) {
        Log.e("xxx", type_callback);
        UnityPlayer.UnitySendMessage(ZenObject, type_callback, new Gson().toJson(CurrentPlayer));
    }

    /**
     * The payload is the fixed text "done"; the method name alone tells Unity that a logout
     * happened.
     */
    public static void SendDataLogoutCallBack() {
        UnityPlayer.UnitySendMessage(ZenObject, LogoutCallback, "done");
    }

    /**
     * Sends the bare nickname string, not JSON.
     */
    public static void SendDataUpdateCallback(String name) {
        UnityPlayer.UnitySendMessage(ZenObject, UpdateDisplayName, name);
    }

    /**
     * Logs out in the SDK; this method itself sends Unity no message.
     */
    public static void OnLogout() {
        Log.e("Logout", "da vao day");
        SDKHelper.doLogout();
    }

    /**
     * Opens the SDK recharge screen only when an account is logged in, and shows a toast with each
     * payment result unless the user closed the screen.
     */
    public static void OnChargeCard(String ZenAmount) {
        if (NativeVegaID.getInstance().mAccount != null) {
            OnVegaIdPaymentListener onListener = new OnVegaIdPaymentListener() {
                @Override
                public void onPayment(int status, String message, SDKHelper.VegaIDPaymentWay whereClick, int moneyCharged) {
                    if (whereClick != SDKHelper.VegaIDPaymentWay.CLOSE_APP) {
                        // Joins the message and amount with a space, for example "Success 50000";
                        // a duration of 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(UnityPlayerActivityInstance, message + " " + moneyCharged, 0).show();
                    }
                }
            };
            SDKRecharseCoinObject mObj = new SDKRecharseCoinObject();
            mObj.setExtGame("");
            SDKHelper.showRechaseZenId(mObj, onListener);
        }
    }

    @Override
    protected void onDestroy() {
        this.mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws, so the two must stay matched.
        unregisterReceiver(this.onClose);
        super.onPause();
        this.mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
        // Sets the SDK context again on every resume, so the SDK refers to this activity once it
        // is back in the foreground.
        SDKHelper.initContext(this);
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.action.LOGIN_DIFFERENT_DEVICE");
        intent.addAction("com.action.CLOSE_SDK");
        registerReceiver(this.onClose, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are injected here; the rest take normal dispatch, which
        // reaches onKeyDown and onKeyUp and injects them there.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.client.connect();
        // onStop builds the same action, so its end call matches this start.
        Action viewAction = Action.newAction("http://schema.org/ViewAction", "UnityPlayer Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.jalbetix.casino/http/host/path"));
        AppIndex.AppIndexApi.start(this.client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction("http://schema.org/ViewAction", "UnityPlayer Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.jalbetix.casino/http/host/path"));
        // The view is ended before disconnect, while the client is still connected.
        AppIndex.AppIndexApi.end(this.client, viewAction);
        this.client.disconnect();
    }
}
