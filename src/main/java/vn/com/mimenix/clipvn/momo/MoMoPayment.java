package vn.com.mimenix.clipvn.momo;

import android.app.Activity;
import android.content.Intent;

import momo.wallet.MoMoWalletApp;
import vn.com.mimenix.clipvn.NativeVegaID;

/**
 * Asks the MoMo wallet app for a payment token. The wallet answers through the activity's
 * onActivityResult with request code 1 and the extras "status" (0 = token in "data"; -1 = the
 * wallet app must be updated; other values = not paid, reason in "message").
 */
public class MoMoPayment {
    /**
     * onActivityResult checks this request code to tell the wallet's answer apart from other
     * results.
     */
    private static final int REQUEST_CODE_MOMO = 1;

    /**
     * @param act             activity whose onActivityResult gets the wallet's answer
     * @param merchantTransId the merchant's transaction id
     * @param amount          amount in VND
     * @param fee             fee in VND
     * @param description     text the wallet shows for the payment
     * @param username        name of the paying user
     */
    public static void requestToken(Activity act, String merchantTransId, int amount, int fee,
                                    String description, String username) {
        Intent request = new Intent();
        request.putExtra("merchantcode", NativeVegaID.getInstance().mMerchantId);
        // The merchant name the wallet shows is this app's label.
        request.putExtra("merchantname", act.getApplicationInfo().loadLabel(act.getPackageManager()).toString());
        request.putExtra("merchanttransId", merchantTransId);
        // amount and fee go as int extras, so both are whole VND.
        request.putExtra("amount", amount);
        request.putExtra("fee", fee);
        request.putExtra("description", description);
        request.putExtra("username", username);
        MoMoWalletApp.startForResult(act, request, REQUEST_CODE_MOMO);
    }
}
