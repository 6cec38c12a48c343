/*
 * Callback that receives a review result as a code, message and status.
 */
package vn.com.mimenix.clipvn.object;

public interface OnCheckReviewListener {
	void onResultReview(int code, String message,int status);
}
