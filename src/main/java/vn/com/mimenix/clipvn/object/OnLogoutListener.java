/*
 * Callback that receives a message string as a logout's result.
 */
package vn.com.mimenix.clipvn.object;

public interface OnLogoutListener {
	void onResult(String message);
}
