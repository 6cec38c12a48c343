/*
 * Callback for a Vxu recharge result: code, message, payment way and amount.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface VegaIDRechargeVxuListener {
	void onResult(int code, String message, SDKHelper.VegaIDPaymentWay type, int vxu);
}
