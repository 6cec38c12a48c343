/*
 * Callback interface for a single back action with no arguments.
 */
package vn.com.mimenix.clipvn.object;

public interface OnBackListener {
	void onBack();
}
