/*
 * Callback that receives the app link data once it is fetched.
 */
package vn.com.mimenix.clipvn.object;

import com.facebook.applinks.AppLinkData;

public interface OnDeepLinkListener {
	public void onResult(AppLinkData appLinkData);
}
