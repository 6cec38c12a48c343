/*
 * Callback for a verification result: message, account and the verify type.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

public interface OnVegaIdVerifyListener {
	void onResult(String message, VegaIDAccountObject account, SDKHelper.VegaIDVerifyType type);
}
