package vn.com.mimenix.clipvn.momo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Progress dialog shown while the MoMo wallet app is being called.
 */
public class MoMoProgressBar {
    private ProgressDialog mDialog;
    /**
     * This handler uses the main looper, so the timed close runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dimissProgessDialog();
        }
    };

    public void showProgessDialog(Context ctx, String message) {
        // Any earlier dialog and pending timed close are cleared first, so at most one dialog is
        // held.
        dimissProgessDialog();
        mDialog = new ProgressDialog(ctx);
        mDialog.setMessage(message);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    /** Closes the dialog after delayMillis, in case no answer ever comes back. */
    public void forceDimissProgessDialog(long delayMillis) {
        // Only the latest delay counts, because an earlier pending close is removed.
        mHandler.removeCallbacks(mDismiss);
        mHandler.postDelayed(mDismiss, delayMillis);
    }

    public void dimissProgessDialog() {
        // A pending timed close is cancelled, so it cannot fire after this close.
        mHandler.removeCallbacks(mDismiss);
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window was already gone with its activity
            }
            mDialog = null;
        }
    }
}
