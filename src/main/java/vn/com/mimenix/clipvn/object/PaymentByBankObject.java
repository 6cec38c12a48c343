package vn.com.mimenix.clipvn.object;

/**
 * Row of the (unused) bank payment screen: a header with the package, or a bank logo.
 */
public class PaymentByBankObject extends VegaObjectBase {
	private static final long serialVersionUID = 1L;

	/* header */
	public String mPackageName;
	public String mPackagePrice;
	public String mPackageMoney;
	public String mCode;

	/* bank */
	public int mImage;
	/**
	 * Transient: a serialized row comes back without its click listener, so it is null after
	 * reading.
	 */
	public transient HandleOnClickListItem mListener;

	/**
	 * Header row; the bank fields stay at 0 and null.
	 */
	public PaymentByBankObject(String packageName, String packagePrice, String packageMoney, String code) {
		mPackageName = packageName;
		mPackagePrice = packagePrice;
		mPackageMoney = packageMoney;
		mCode = code;
	}

	/**
	 * Bank row; the header strings stay null.
	 */
	public PaymentByBankObject(int image, HandleOnClickListItem listener) {
		mImage = image;
		mListener = listener;
	}
}
