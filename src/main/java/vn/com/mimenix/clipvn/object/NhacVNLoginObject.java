package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Answer data of the Nhac register by phone, handed as is to the
 * VegaIDRegisterByPhoneNhacVNListener. The first commit reads none of its fields.
 */
public class NhacVNLoginObject extends VegaObject {
	/**
	 * Fixed so serialized instances stay readable when the class changes.
	 */
	private static final long serialVersionUID = 1L;
}
