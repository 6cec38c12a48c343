package vn.com.mimenix.clipvn.object;

/**
 * Kept by SDKHelper.showLoginZenId and showAccountInfoZenId in NativeVegaID.mOnCloseListener.
 * The first commit never calls it, so it declares no method.
 */
public interface OnVegaIDCloseSDKListener {
}
