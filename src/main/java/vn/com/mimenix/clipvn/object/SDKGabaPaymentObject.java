/*
 * Mutable holder of a Gaba payment: product id, name, type and amount, plus the app name and
 * player. Values go in through setters and come out through getters, with no checks, so each
 * string stays null and the amount 0 until it is set.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * A Gaba payment, given to SDKHelper.showPaymentGaba.
 */
public class SDKGabaPaymentObject extends VegaObject {
	/**
	 * Fixed at 1 so that stored or passed instances of this Serializable type still match while
	 * the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String mProductId;
	private String mProductName;
	private String mProductType;
	private int mProductAmount;
	private String mAppName;
	private String mPlayer;

	public String getProductId() {
		return mProductId;
	}

	public void setProductId(String productId) {
		mProductId = productId;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String productName) {
		mProductName = productName;
	}

	public String getProductType() {
		return mProductType;
	}

	public void setProductType(String productType) {
		mProductType = productType;
	}

	public int getProductAmount() {
		return mProductAmount;
	}

	public void setProductAmount(int productAmount) {
		mProductAmount = productAmount;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public String getPlayer() {
		return mPlayer;
	}

	public void setPlayer(String player) {
		mPlayer = player;
	}
}
