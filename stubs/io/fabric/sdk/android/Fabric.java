// Stand-in for Fabric's io.fabric.sdk.android.Fabric (start-up of its kits). Logs only.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        for (Kit kit : kits) {
            // Kits are only logged, never started as the real Fabric.with does.
            Log.i("Fabric", "with " + kit.getClass().getSimpleName() + " (stand-in, nothing is reported)");
        }
        return sInstance;
    }
}
