package vn.com.mimenix.clipvn.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Keeps the last known network state. getNetworkStatus reads it from the ConnectivityManager;
 * as a receiver of connectivity changes it reads it again on every change.
 */
public class NativeNetworkStatusReceiver extends BroadcastReceiver {
    // Until the state has been read once, the network counts as connected.
    private static boolean sIsConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        getNetworkStatus(context);
    }

    /**
     * Reads the active network of the context's ConnectivityManager. Without a context, or when
     * the state cannot be read, the last known state is kept.
     */
    public static void getNetworkStatus(Context context) {
        if (context == null) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network (null) counts as disconnected, and so does a network that is still
            // connecting.
            sIsConnected = info != null && info.isConnected();
        } catch (SecurityException e) {
            // Reading the active network needs the network-state permission. Without it the last
            // known state is kept.
            Log.e("network status", e.toString());
        }
    }

    /**
     * The state is static, so every caller shares it. It stays true until the first successful
     * read.
     */
    public static boolean isConnected() {
        return sIsConnected;
    }
}
