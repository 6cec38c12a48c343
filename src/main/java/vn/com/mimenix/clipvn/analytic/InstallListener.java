/*
 * Logs a Firebase Analytics select-content event, tagged as an app install, each time this
 * receiver gets a broadcast, whatever the intent contains.
 */
package vn.com.mimenix.clipvn.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class InstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Install App");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Install");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("firebase", "log event install app -> fail " + e.getMessage());
        }
    }
}
