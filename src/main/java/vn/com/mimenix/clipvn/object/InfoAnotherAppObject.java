package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Another app of the maker, shown as an icon that opens its URL.
 */
public class InfoAnotherAppObject extends VegaObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The JSON names are capitalized as the server sends them: Name, PathIcon, URL.
	 */
	@SerializedName("Name")
	public String mName;
	@SerializedName("PathIcon")
	public String mPathIcon;
	@SerializedName("URL")
	public String mUrl;
}
