package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Told each change made on the account screens (and the logout), with the account after it.
 */
public interface OnVegaIDShowAccountInfoListener {
	/**
	 * The type says which change happened; the account is its result.
	 */
	void onChanged(String message, VegaIDAccountObject account, SDKHelper.VegaIDUpdateAccountType type);
}
