package vn.com.mimenix.clipvn.object;

/**
 * Type of NativeVegaID.mOnChangeOrientation. The first commit never calls it, so it declares no
 * method.
 */
public interface OnChangeOrientationScreenListener {
}
