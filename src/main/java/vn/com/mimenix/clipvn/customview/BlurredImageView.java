/*
 * Declares a class with no fields or methods, so it holds no state or behavior.
 */
package vn.com.mimenix.clipvn.customview;

public class BlurredImageView {
}
