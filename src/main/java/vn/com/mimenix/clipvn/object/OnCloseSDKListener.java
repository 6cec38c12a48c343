/*
 * Callback with one method, run when the SDK is to close.
 */
package vn.com.mimenix.clipvn.object;

public interface OnCloseSDKListener {
	void onClose();
}
