package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Called only on a successful login, silent or through the login screen.
 */
public interface VegaIDLoginWithAutoLoginListener {
	/**
	 * The type tells whether the login was silent or through the screen.
	 */
	void onResult(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
