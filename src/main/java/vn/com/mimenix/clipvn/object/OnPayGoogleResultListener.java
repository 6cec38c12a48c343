package vn.com.mimenix.clipvn.object;

/**
 * Type of VegaIDPayPackageFragment.mOnPayGoogleResultListener. The first commit never calls it,
 * so it declares no method.
 */
public interface OnPayGoogleResultListener {
}
