/*
 * Stand-in for Google Play in-app billing (the Play Store's purchase service), which cannot be
 * had here. A purchase is answered on the main thread through PurchaseListener with a Play
 * billing response code, the purchase data JSON and its signature.
 *
 * Billing stand-in: it answers UNPAID by default, response code 1 (BILLING_RESPONSE_RESULT_USER_CANCELED)
 * with no purchase data. Only a test's own call to setAnswer(...) may set another answer;
 * reset() restores the unpaid one.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingStandIn {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface PurchaseListener {
        void onPurchaseFinished(int responseCode, String purchaseData, String dataSignature);
    }

    private static int sResponseCode = BILLING_RESPONSE_RESULT_USER_CANCELED;
    private static String sPurchaseData = null;
    private static String sSignature = null;

    private PlayBillingStandIn() {
    }

    /**
     * For tests only: the next purchases answer with this response code, purchase data and
     * signature. With BILLING_RESPONSE_RESULT_OK and a null purchaseData the stand-in writes the
     * purchase data itself (orderId, packageName, productId, purchaseTime, purchaseState 0,
     * developerPayload, purchaseToken).
     */
    public static synchronized void setAnswer(int responseCode, String purchaseData, String dataSignature) {
        sResponseCode = responseCode;
        sPurchaseData = purchaseData;
        sSignature = dataSignature;
    }

    /** Back to the unpaid answer (user cancelled). */
    public static synchronized void reset() {
        sResponseCode = BILLING_RESPONSE_RESULT_USER_CANCELED;
        sPurchaseData = null;
        sSignature = null;
    }

    /** Buys productId; the answer comes later on the main thread. */
    public static void purchase(Context ctx, String productId, String developerPayload,
                                final PurchaseListener listener) {
        final int code;
        String data;
        final String signature;
        synchronized (PlayBillingStandIn.class) {
            code = sResponseCode;
            data = sPurchaseData;
            signature = sSignature;
        }
        if (code == BILLING_RESPONSE_RESULT_OK && data == null) {
            data = makePurchaseData(ctx, productId, developerPayload);
        }
        final String purchaseData = code == BILLING_RESPONSE_RESULT_OK ? data : null;
        Log.i("PlayBillingStandIn", "purchase " + productId + " -> response " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(code, purchaseData,
                        code == BILLING_RESPONSE_RESULT_OK ? signature : null);
            }
        });
    }

    private static String makePurchaseData(Context ctx, String productId, String developerPayload) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.standin-" + UUID.randomUUID());
            json.put("packageName", ctx == null ? "" : ctx.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            json.put("purchaseToken", "standin-" + UUID.randomUUID());
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
