package vn.com.mimenix.clipvn.object;

/**
 * this void call when clicked PayClipCode button.
 *
 */
public interface OnClickPayClipCodeListener {
	/**
	 * Takes no arguments, so any needed state must come from the implementer.
	 */
	void onClick();
}
