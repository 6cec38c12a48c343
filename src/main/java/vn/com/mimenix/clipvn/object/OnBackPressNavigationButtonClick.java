/*
 * Callback with no arguments for a click on a navigation back button.
 */
package vn.com.mimenix.clipvn.object;

public interface OnBackPressNavigationButtonClick {
	void onClick();
}
