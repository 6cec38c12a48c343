package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Result of SDKHelper.autoLogin: code 0 with the account on success, otherwise an error code and
 * message with a null account.
 */
public interface OnVegaIDAutoLoginListener {
	/**
	 * account is null unless code is 0. type is the SDKHelper.VegaIDLoginType of the login.
	 */
	void onResult(int code, String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
