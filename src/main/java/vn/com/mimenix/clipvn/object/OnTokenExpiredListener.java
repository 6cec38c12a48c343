/*
 * Callback that gets a code, a message and the refresh-token type.
 */
package vn.com.mimenix.clipvn.object;

public interface OnTokenExpiredListener {
	void onToken(int code, String message, TypeRefreshToken type);
}
