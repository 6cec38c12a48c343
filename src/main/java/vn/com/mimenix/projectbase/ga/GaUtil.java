package vn.com.mimenix.projectbase.ga;

import android.content.Context;
import android.util.Log;

/**
 * Event tracking of the SDK. Google Analytics is not part of this build, so the events are
 * written to the log (tag "GaUtil") only.
 */
public class GaUtil {
    private static final String TAG = "GaUtil";
    private static GaUtil sInstance;

    private GaUtil() {
    }

    /**
     * The one tracker of the process; the context may be null (nothing is read from it).
     */
    public static synchronized GaUtil getInstant(Context context) {
        // Built once, under the class lock. The context is not kept, so no caller's Activity is
        // held.
        if (sInstance == null) {
            sInstance = new GaUtil();
        }
        return sInstance;
    }

    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, "event category=" + category + " action=" + action + " label=" + label);
    }
}
