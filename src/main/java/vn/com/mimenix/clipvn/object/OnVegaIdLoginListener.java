/*
 * Callback for a login without a code: message, account and login type.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface OnVegaIdLoginListener {
	void onLogin(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
