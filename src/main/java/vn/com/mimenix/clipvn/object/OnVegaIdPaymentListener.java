/*
 * Callback for a payment result: code, message, payment way and Vxu amount.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface OnVegaIdPaymentListener {
	void onPayment(int code, String message, SDKHelper.VegaIDPaymentWay type, int vxu);
}
