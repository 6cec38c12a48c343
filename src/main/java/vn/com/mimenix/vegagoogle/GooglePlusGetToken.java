package vn.com.mimenix.vegagoogle;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.GoogleSignInStandIn;

/**
 * Gets a Google OAuth token for the Google account signed in on the device. The token is fetched
 * off the main thread and handed to the listener on the main thread.
 */
public class GooglePlusGetToken {
    private static final String SCOPE = "oauth2:profile email";

    /**
     * The activity is held for the life of this object and is also used on the worker thread.
     */
    private Activity mAct;
    private Handler mHandler;

    public GooglePlusGetToken(Activity act) {
        mAct = act;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void getToken(final GetTokenListen listener) {
        // A missing account answers onCancelGetToken at once, on the caller's thread.
        final String account = GoogleSignInStandIn.getAccountName(mAct);
        if (account == null || account.isEmpty()) {
            listener.onCancelGetToken();
            return;
        }
        // A new thread for each call; nothing stops two calls from running at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                try {
                    token = GoogleSignInStandIn.getToken(mAct, account, SCOPE);
                } catch (Exception e) {
                    Log.e("GooglePlusGetToken", e.toString());
                }
                final String result = token;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty token counts as a failure too.
                        if (result == null || result.isEmpty()) {
                            listener.onGetTokenFail();
                        } else {
                            listener.onGetTokenSuccess(result);
                        }
                    }
                });
            }
        }, "google-get-token").start();
    }

    /**
     * The host activity passes every activity result here. The Google sign-in used here answers
     * without opening a screen, so no result belongs to this module and all are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
