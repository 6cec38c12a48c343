package vn.com.mimenix.clipvn.object;

/**
 * Row of the (unused) national card and wallet payment screens: a header with the package, or a
 * payment method with its logo and name.
 */
public class PaymentByNationalObject extends VegaObjectBase {
	private static final long serialVersionUID = 1L;

	/* header */
	public String mPackageName;
	public String mPackagePrice;
	public String mPackageMoney;
	public String mMyMoney;

	/* method */
	public int mImage;
	public String mName;
	/**
	 * Transient: a serialized row comes back with a null listener.
	 */
	public transient HandleOnClickListItem mListener;

	/**
	 * Header row; mImage stays 0 and the method fields null.
	 */
	public PaymentByNationalObject(String packageName, String packagePrice, String packageMoney, String myMoney) {
		mPackageName = packageName;
		mPackagePrice = packagePrice;
		mPackageMoney = packageMoney;
		mMyMoney = myMoney;
	}

	/**
	 * Method row; the header strings stay null.
	 */
	public PaymentByNationalObject(int image, String name, HandleOnClickListItem listener) {
		mImage = image;
		mName = name;
		mListener = listener;
	}
}
