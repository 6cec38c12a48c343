// Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog. Nobody is invited:
// showing the dialog prints the invite and answers the registered callback with success, later on
// the main thread, through its CallbackManager as an activity result would.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final String TAG = "AppInviteDialog";

    private CallbackManager mCallbackManager;

    public static final class Result {

        private final Bundle mData;

        public Result(Bundle data) {
            this.mData = data;
        }

        public Bundle getData() {
            return mData;
        }
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_APP_INVITE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Result(data == null ? new Bundle() : data.getExtras()));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void show(AppInviteContent content) {
        String line = "Facebook invite " + content.getApplinkUrl() + " " + content.getPreviewImageUrl();
        Log.i(TAG, line);
        System.out.println(line);
        final CallbackManager callbackManager = mCallbackManager;
        if (callbackManager == null) {
            return;
        }
        final Intent data = new Intent();
        data.putExtra("didComplete", true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbackManager.onActivityResult(CallbackManagerImpl.REQUEST_CODE_APP_INVITE, Activity.RESULT_OK, data);
            }
        });
    }
}
