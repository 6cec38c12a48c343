package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * A product the game sells, given to SDKHelper.showPurchaseItem (and passed on to the billing
 * screen as an intent extra, hence Serializable through VegaObject).
 */
public class SDKProductObject extends VegaObject {
	/**
	 * Fixed UID, so the intent extra still reads when fields change; missing fields take defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String mProductId;
	private String mProductName;
	private String mProductType;
	/* price asked, in VNĐ */
	private int mProductRequestPrice;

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

	/**
	 * An int, 0 until set; no unit conversion is done here.
	 */
	public int getProductRequestPrice() {
		return mProductRequestPrice;
	}

	public void setProductRequestPrice(int productRequestPrice) {
		mProductRequestPrice = productRequestPrice;
	}
}
