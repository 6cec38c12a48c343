package vn.com.mimenix.clipvn.home;

import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

/**
 * Result of the Gaba quick login: code 0 with the account, otherwise an error with a null
 * account.
 */
public interface GabaIDLoginListener {
	/**
	 * The account is only usable when code is 0. For any other code it is null.
	 */
	void onResult(int code, String message, VegaIDAccountObject account);
}
