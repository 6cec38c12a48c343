/*
 * Account record mapped from JSON by Gson, each field bound to the key named in its annotation. It
 * is Serializable, so an instance can be passed whole between screens or stored.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Changing an annotation changes which JSON key fills a field; renaming the Java field alone does
 * not.
 */
public class VegaIDAccountObject extends VegaObjectBase implements Serializable {

	@SerializedName("accountid")
	public String mId;
	@SerializedName("access_token")
	public String mAccess_Token;
	@SerializedName("refresh_token")
	public String mRefresh_Token;
	@SerializedName("name")
	public String mName;
	@SerializedName("nickname")
	public String mNickName;
	@SerializedName("fullname")
	public String mFullName;
	@SerializedName("email")
	public String mEmail;
	@SerializedName("avatar")
	public String mAvatar;
	@SerializedName("identity_card")
	public String mIdentity_Card;
	@SerializedName("identity_card_loc")
	public String mIdentity_card_loc;
	@SerializedName("identity_card_date")
	public String mIdentity_card_date;
	@SerializedName("address")
	public String mAddress;
	@SerializedName("mobile")
	public String mMobile;
	/**
	 * The int fields here need numeric JSON values; the verify and total counters start at 0 when
	 * a key is absent.
	 */
	@SerializedName("originalId")
	public int mOriginalId;
	@SerializedName("isverify")
	public int mIs_Verify;
	@SerializedName("verifymobilestatus")
	public int mVerify_Mobile_Status = 0;
	@SerializedName("verifyemailstatus")
	public int mVerify_Email_Status = 0;
	@SerializedName("bird_day")
	public String mBirdthday;
	@SerializedName("createdate")
	public String mCreate_Date;
	@SerializedName("lastchange")
	public String mLast_Change;
	@SerializedName("linkaccount")
	public String mLinkAccount;
	@SerializedName("totalpay")
	public int mTotal_Pay = 0;
	@SerializedName("totalcoin")
	public int mTotal_Coin = 0;
	@SerializedName("sex")
	public int mSex;
}
