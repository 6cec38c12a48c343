// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. No Facebook app or web page is
// involved: a login is granted at once with an access token made on this machine ("fb-" + a UUID
// kept for this installation, so the same device is the same Facebook user; the user id is derived
// from that UUID). The answer comes, as in the SDK, as an activity result handed to the
// CallbackManager the login callback was registered with, later on the main thread; so a callback
// registered right after the login call (as SDKHelper.shareFacebook does) still gets it.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    private static final String TAG = "LoginManager";
    private static final String PREFS = "com.facebook.login.stand_in";
    private static final String KEY_USER_UUID = "user_uuid";
    private static final String EXTRA_TOKEN = "com.facebook.stand_in.token";
    private static final String EXTRA_USER_ID = "com.facebook.stand_in.user_id";
    private static final String EXTRA_PERMISSIONS = "com.facebook.stand_in.permissions";
    private static final String APPLICATION_ID = "stand-in";

    private static LoginManager sInstance;
    /** UUID of this installation's user when no Context was at hand to keep it. */
    private static String sUserUuid;

    private CallbackManager mCallbackManager;
    private AccessToken mCurrentAccessToken;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_LOGIN,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logOut() {
        mCurrentAccessToken = null;
    }

    private void startLogin(Context context, Collection<String> permissions) {
        String uuid = userUuid(context);
        final Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, "fb-" + uuid);
        data.putExtra(EXTRA_USER_ID, userIdOf(uuid));
        data.putExtra(EXTRA_PERMISSIONS, permissions == null ? new String[0]
                : permissions.toArray(new String[permissions.size()]));
        Log.i(TAG, "login (stand-in) with permissions " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallbackManager == null
                        || !mCallbackManager.onActivityResult(CallbackManagerImpl.REQUEST_CODE_LOGIN, Activity.RESULT_OK, data)) {
                    Log.w(TAG, "login finished, but no login callback is registered");
                }
            }
        });
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Login failed"));
            return true;
        }
        mCurrentAccessToken = new AccessToken(token, APPLICATION_ID, data.getStringExtra(EXTRA_USER_ID));
        HashSet<String> granted = new HashSet<String>();
        String[] permissions = data.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions != null) {
            Collections.addAll(granted, permissions);
        }
        Log.i(TAG, "login success, user " + mCurrentAccessToken.getUserId());
        callback.onSuccess(new LoginResult(mCurrentAccessToken, granted, new HashSet<String>()));
        return true;
    }

    private static synchronized String userUuid(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String uuid = prefs.getString(KEY_USER_UUID, null);
            if (uuid == null) {
                uuid = sUserUuid != null ? sUserUuid : UUID.randomUUID().toString();
                prefs.edit().putString(KEY_USER_UUID, uuid).apply();
            }
            sUserUuid = uuid;
            return uuid;
        }
        if (sUserUuid == null) {
            sUserUuid = UUID.randomUUID().toString();
        }
        return sUserUuid;
    }

    /** A numeric user id, as Facebook's are, derived from the UUID. */
    private static String userIdOf(String uuid) {
        long bits = UUID.fromString(uuid).getMostSignificantBits();
        return String.valueOf(100000000000000L + Math.floorMod(bits, 900000000000000L));
    }
}
