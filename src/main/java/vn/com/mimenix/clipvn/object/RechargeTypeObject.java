package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * One payment method of the recharge-type list (an element of the answer's data array).
 */
public class RechargeTypeObject extends VegaObject {
	private static final long serialVersionUID = 1L;

	/**
	 * These keys must match the element fields of the recharge-type answer; all values stay
	 * strings.
	 */
	@SerializedName("icon")
	public String mIcon;
	@SerializedName("url")
	public String mUrl;
	@SerializedName("type")
	public String mType;
	@SerializedName("name")
	public String mName;
}
