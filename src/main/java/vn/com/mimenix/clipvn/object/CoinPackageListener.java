/*
 * Callback that receives the product id of a chosen coin package.
 */
package vn.com.mimenix.clipvn.object;

public interface CoinPackageListener {
	void onCoinPackageListener(String productID);
}
