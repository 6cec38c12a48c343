/*
 * Stand-in for the MoMo e-wallet app, an outside Android app that cannot be had here.
 * The SDK hands it a payment request the way it would start the wallet app for a result; the
 * wallet answers through the caller's onActivityResult (request code as given, RESULT_OK) with
 * the extras "status" (int), "data" (payment token) and "message".
 *
 * Billing stand-in: it answers UNPAID by default, status 1 and the message
 * "Giao dịch đã bị hủy bởi người dùng" (cancelled by the user), no token.
 * Only a test's own call to setAnswer(...) may set another answer; reset() restores the unpaid one.
 */
package momo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public final class MoMoWalletApp {
    /** Status of the default answer: not paid, cancelled by the user. */
    public static final int STATUS_CANCELLED_BY_USER = 1;
    public static final String MESSAGE_CANCELLED_BY_USER = "Giao dịch đã bị hủy bởi người dùng";

    private static int sStatus = STATUS_CANCELLED_BY_USER;
    private static String sToken = null;
    private static String sMessage = MESSAGE_CANCELLED_BY_USER;
    private static Intent sLastRequest;

    private MoMoWalletApp() {
    }

    /**
     * For tests only: the next answers carry this status, token ("data") and message.
     * A paid answer is status 0 with a non-empty token.
     */
    public static synchronized void setAnswer(int status, String token, String message) {
        sStatus = status;
        sToken = token;
        sMessage = message;
    }

    /** Back to the unpaid answer. */
    public static synchronized void reset() {
        sStatus = STATUS_CANCELLED_BY_USER;
        sToken = null;
        sMessage = MESSAGE_CANCELLED_BY_USER;
        sLastRequest = null;
    }

    /** The last request the wallet received (a copy), or null. */
    public static synchronized Intent getLastRequest() {
        return sLastRequest == null ? null : new Intent(sLastRequest);
    }

    /**
     * Stands in for caller.startActivityForResult(request, requestCode) on the wallet app: the
     * answer is delivered later on the main thread to caller.onActivityResult.
     */
    public static void startForResult(final Activity caller, Intent request, final int requestCode) {
        final Intent answer = new Intent();
        synchronized (MoMoWalletApp.class) {
            // Request and answer are read under one lock, so a concurrent setAnswer cannot mix two
            // answers.
            sLastRequest = new Intent(request);
            answer.putExtra("status", sStatus);
            if (sToken != null) {
                answer.putExtra("data", sToken);
            }
            if (sMessage != null) {
                answer.putExtra("message", sMessage);
            }
        }
        Log.i("MoMoWalletApp", "request " + request.getExtras() + " -> status "
                + answer.getIntExtra("status", -1) + " " + answer.getStringExtra("message"));
        // The answer always arrives after this returns, as with startActivityForResult; a
        // finishing or destroyed caller gets none.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(caller, requestCode, Activity.RESULT_OK, answer);
            }
        });
    }

    // Android's own return path into Activity.onActivityResult, which is protected.
    private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
        if (caller == null || caller.isFinishing() || caller.isDestroyed()) {
            return;
        }
        try {
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(caller, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MoMo wallet stand-in could not answer", e);
        }
    }
}
