/*
 * Callback receiving a result code, a message and the fetched account.
 */
package vn.com.mimenix.clipvn.object;

public interface OnVegaIDGetAccountInfoListener {
	void onReceived(int code, String message, VegaIDAccountObject account);
}
