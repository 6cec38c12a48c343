/*
 * Callback given one boolean, isScroll, about tab scrolling.
 */
package vn.com.mimenix.clipvn.object;

public interface OnScrollTabListener {
	void onScroll(boolean isScroll);
}
