package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * One social account connected to the VegaID account (an element of the connect-info answer).
 * Connect type "4" is Facebook, any other is Google.
 */
public class SocialObject extends VegaObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Keys must match the connect-info answer; mConnectType stays a string, so compare with "4",
	 * not 4.
	 */
	@SerializedName("connect_type")
	public String mConnectType;
	@SerializedName("social_id")
	public String mSocialID;
	@SerializedName("social_name")
	public String mSocialName;
	@SerializedName("social_email")
	public String mSocialEmail;
}
