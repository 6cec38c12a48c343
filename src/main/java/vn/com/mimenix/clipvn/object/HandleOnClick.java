package vn.com.mimenix.clipvn.object;

/**
 * Click on a recharge-type row; the row hands over its recharge type.
 */
public interface HandleOnClick {
	/**
	 * recharge is the recharge type of the clicked row.
	 */
	void onClickCallback(RechargeTypeObject recharge);
}
