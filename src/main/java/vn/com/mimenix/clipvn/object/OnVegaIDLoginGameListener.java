/*
 * Callback for a login result: code, message, account and the login type used.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface OnVegaIDLoginGameListener {
	void onLogin(int code, String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
