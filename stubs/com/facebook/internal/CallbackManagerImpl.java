// Stand-in for the Facebook SDK's com.facebook.internal.CallbackManagerImpl: keeps one callback per
// request code (a new registration replaces the old one, as in the SDK).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** Request codes of the SDK's own activities. */
    public static final int REQUEST_CODE_LOGIN = 0xface;
    public static final int REQUEST_CODE_SHARE = 0xface + 1;
    public static final int REQUEST_CODE_APP_INVITE = 0xface + 7;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
