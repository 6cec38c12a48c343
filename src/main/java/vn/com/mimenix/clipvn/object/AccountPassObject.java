package vn.com.mimenix.clipvn.object;

/**
 * Answer of the device register: the new account (same fields and JSON names as
 * VegaIDAccountObject); its "password_md5" is read from the JSON by the caller.
 */
public class AccountPassObject extends VegaIDAccountObject {
	/**
	 * Fixed so serialized instances stay readable when the class changes.
	 */
	private static final long serialVersionUID = 1L;
}
