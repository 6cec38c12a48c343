package vn.com.mimenix.clipvn.object;

/**
 * Click on the amount row's recharge button, with the amount entered.
 */
public interface OnClickListener {
	/**
	 * amount is the amount entered on the row when its recharge button is clicked.
	 */
	void onClick(int amount);
}
