/*
 * Callback joining a login result (account and login type) with a payment result (payment way and
 * Vxu).
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface onPaymentWithLoginListener {
	void onResult(int code, String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType typeLogin,
			SDKHelper.VegaIDPaymentWay type, int vxu);
}
