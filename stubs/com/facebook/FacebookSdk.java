// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (SDK start-up). Logs only.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static boolean sInitialized = false;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sInitialized = true;
        Log.i("FacebookSdk", "sdkInitialize (stand-in, nothing is contacted)");
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }
}
