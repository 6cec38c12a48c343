package vn.com.mimenix.clipvn.object;

/**
 * Type of VegaIDFragmentUserDetail.mScrollListener. The first commit never calls it, so it
 * declares no method.
 */
public interface OnDisableScrollListener {
}
