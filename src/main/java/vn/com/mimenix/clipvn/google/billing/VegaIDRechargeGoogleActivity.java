/*
 * Runs one Google Play purchase, then a server confirmation, and reports the outcome to
 * NativeVegaID's payment listener. onCreate picks the product id (the extra first, then
 * NativeVegaID's mProductId), shows the progress dialog and starts PlayBillingStandIn.purchase.
 * mPurchaseListener sends an OK answer that has data to confirmPurchase and sends every other
 * answer to a not-paid finish. confirmPurchase waits for a time from SDKUtils.setOnTime and then
 * sends a VegaIDSaltLogin request whose answer reaches mConfirmListener. Results go through
 * finishWith, and the isDone flag lets that method act only once.
 */
package vn.com.mimenix.clipvn.google.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.vending.billing.PlayBillingStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Buys one Google Play in-app product. Extras: "product id recharge package" (the Google product
 * id; without it NativeVegaID's mProductId is bought) and "no order" (the server order number
 * from the salt request). A purchase Google Play reports as made is confirmed with the server
 * through VegaIDSaltLogin screen 30. The outcome goes to NativeVegaID's payment listener as
 * onPayment(0 paid / -1 not paid, message, GOOGLE, amount) and the activity finishes.
 */
public class VegaIDRechargeGoogleActivity extends NativeActivityBase {
    private String mProductId;
    private String mOrderNo;
    /**
     * Set by the first finishWith; any result that arrives later, including a late billing
     * callback, is ignored.
     */
    private boolean isDone = false;

    @Override
    protected Intent getIntentStartSplash() {
        return null;
    }

    @Override
    protected void onMainScreenChangeListener(Fragment f) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mProductId = intent.getStringExtra("product id recharge package");
        mOrderNo = intent.getStringExtra("no order");
        // An empty extra counts as missing, and so does an empty mProductId; with neither, the
        // activity finishes as not paid before Google Play is contacted.
        if (mProductId == null || mProductId.isEmpty()) {
            mProductId = NativeVegaID.getInstance().mProductId;
        }
        if (mProductId == null || mProductId.isEmpty()) {
            finishNotPaid(getString(R.string.google_billing_no_product));
            return;
        }
        showProgressDialog(getString(R.string.loading_please), null);
        PlayBillingStandIn.purchase(this, mProductId, mOrderNo, mPurchaseListener);
    }

    private PlayBillingStandIn.PurchaseListener mPurchaseListener = new PlayBillingStandIn.PurchaseListener() {
        @Override
        public void onPurchaseFinished(int responseCode, String purchaseData, String dataSignature) {
            // Drops callbacks that arrive after a result was delivered or while the activity is
            // closing.
            if (isDone || isFinishing()) {
                return;
            }
            Log.e("google billing", "response " + responseCode + " " + purchaseData);
            // An OK code without purchase data is treated as a failure.
            if (responseCode == PlayBillingStandIn.BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
                confirmPurchase(purchaseData, dataSignature);
            } else if (responseCode == PlayBillingStandIn.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                finishNotPaid(getString(R.string.google_billing_cancelled));
            } else {
                finishNotPaid(getString(R.string.google_billing_failed));
            }
        }
    };

    /**
     * Sends the purchase data and signature to the server. Without an order number from the
     * caller, the Google Play order id is used.
     */
    private void confirmPurchase(final String purchaseData, final String signature) {
        // Confirmation needs a logged-in account, because its name is sent with the request.
        if (NativeVegaID.getInstance().mAccount == null) {
            finishNotPaid(getString(R.string.not_login));
            return;
        }
        String orderNo = mOrderNo;
        // Example: with no "no order" extra and purchase data {"orderId":"A1"}, the order number
        // is "A1"; data without orderId gives "", and so does data that does not parse.
        if (orderNo == null || orderNo.isEmpty()) {
            try {
                orderNo = new JSONObject(purchaseData).optString("orderId");
            } catch (JSONException e) {
                orderNo = "";
            }
        }
        final String finalOrderNo = orderNo;
        // The server request is built only inside the time callback, so it carries that time.
        SDKUtils.setOnTime(this, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSaltLogin doConfirm = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this);
                doConfirm.setScreen(30);
                doConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
                doConfirm.setItemId(mProductId);
                doConfirm.setOrderNo(finalOrderNo);
                doConfirm.setPurchaseData(purchaseData);
                doConfirm.setSignature(signature);
                doConfirm.setTime(time);
                doConfirm.setListener(mConfirmListener);
                doConfirm.getSalt();
            }
        });
    }

    private LoadObjectListenerV1 mConfirmListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            finishNotPaid(error);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json) {
            // The server's message is preferred; a null answer or an empty message falls back to a
            // local string.
            String message = json == null ? null : json.message;
            if (isSuccess) {
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.google_billing_success);
                }
                // The amount reported is NativeVegaID's mAmount, not a value taken from the
                // answer.
                finishWith(0, message, NativeVegaID.getInstance().mAmount);
            } else {
                // Errors -102 and -103 replace the server's text with the accesstoken_error and
                // phienlamviechethan strings.
                if (json != null && json.error == -102) {
                    message = getString(R.string.accesstoken_error);
                } else if (json != null && json.error == -103) {
                    message = getString(R.string.phienlamviechethan);
                } else if (message == null || message.isEmpty()) {
                    message = getString(R.string.google_billing_failed);
                }
                finishNotPaid(message);
            }
        }
    };

    private void finishNotPaid(String message) {
        // A not-paid result is code -1 with amount 0.
        finishWith(-1, message, 0);
    }

    private void finishWith(int code, String message, int amount) {
        if (isDone) {
            return;
        }
        isDone = true;
        // In order: the dialog is hidden, the toast is shown, the listener gets the code with
        // GOOGLE as the way, the result is RESULT_OK only for code 0, and the activity finishes.
        hideProgressDialog();
        showToast(message);
        if (NativeVegaID.getInstance().mPaymentListener != null) {
            NativeVegaID.getInstance().mPaymentListener.onPayment(code, message,
                    SDKHelper.VegaIDPaymentWay.GOOGLE, amount);
        }
        setResult(code == 0 ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
