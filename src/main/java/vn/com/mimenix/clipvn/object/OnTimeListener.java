/*
 * Callback that receives a time value as a single string.
 */
package vn.com.mimenix.clipvn.object;

public interface OnTimeListener {
	public void onResult(String time);
}
