package vn.com.mimenix.clipvn.object;

/**
 * khai báo constants cho service OTT
 */
public enum ServiceOTT {
	/**
	 * Adding or reordering constants changes their ordinal values.
	 */
	WAKA,CLIP,NHAC;
}
