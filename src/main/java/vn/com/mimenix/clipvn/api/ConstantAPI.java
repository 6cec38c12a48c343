/*
 * Collects the string constants that the API layer shares: server operation names (some bare, some
 * with an authorize/ or billing/ prefix) and the exact keys for request parameters, headers and
 * fields. Classes implement the interface to use the names unqualified, as the quick-login class
 * does with LOGIN_DEVICE and the PARA_ keys.
 */
package vn.com.mimenix.clipvn.api;

/**
 * Every field in an interface is implicitly public static final, so the modifiers on each line
 * change nothing. The values are compile-time constants and are inlined into callers, so changing
 * one means recompiling the callers.
 */
public interface ConstantAPI {
	
	public static final String POST = "post";
	/**
	 * Operation names follow no shared prefix or case convention (camel case, lower case,
	 * underscores), so each must be copied exactly; nothing here checks them.
	 */
	public static final String MOMO_RECHARGE_VXU_INIT = "MomoPurchaseVxuInit";
	public static final String CONFIRM_RECHARGE_VXU_MOMO = "RechargeMomoVxuConfirm";
	public static final String MOMO_PURCHASE_INIT = "MomoPurchaseInit";
	public static final String MOMO_PURCHASE_PACKAGE_INIT = "MomoPurchasePackageInit";

	public static final String CANCEL_CONNECT_SOCIAL = "cancelconnectsocial";
	public static final String RECHARGEMOBILEINIT = "rechargemobileinit";
	public static final String NICK_NAME = "changenickname";
	public static final String CHANGE_EMAIL = "changeemail";
	public static final String CHANGE_MOBILE = "changemobile";
	public static final String CONFIRM_EMAIL = "verifyemail";
	public static final String CHANGE_AVATAR = "changeavatar";
    public static final String CHANGE_USER_INFO = "changeuserinfo";
    public static final String CHANGE_NAME = "changeusername";
	public static final String VERIFY_MOBILE = "verifymobile";
    public static final String CHANGE_PASSWORD = "changepwd";
    public static final String FORGOT_PASSWORD = "forgotpwd";
    public static final String RESET_PASSWORD = "pwd_reset";
    public static final String RECHARGE_TYPE = "listrechargetype";
    public static final String RECHARGE_PACKAGE = "rechargepackagemobileinit";
    public static final String RECHARGE_TYPE_PACKAGE = "listrechargetypepackage";
    /**
     * CONFIRM_OTP carries the authorize/ prefix while the names around it are bare; the value is
     * used as written, so the prefix must stay part of the string.
     */
    public static final String CONFIRM_OTP = "authorize/verifyotp";

	public static final String CONFIRM_MOMO = "RechargeMomoConfirm";

    public static final String UPDATE_CARD = "addcard"; // lưu thông tin thẻ
    /**
     * The values follow source_addtarget, for example atm_ plus addvxu gives atm_addvxu, but the
     * constant names vary (CARD_ADDVXU versus ATM_ADD_VXU), so look up the value rather than
     * inferring it from the name.
     */
    public static final String CARD_ADDPACKAGE = "card_addpackage";
    public static final String CARD_ADDCOIN = "card_addcoin";
    public static final String CARD_ADDVXU = "card_addvxu";

    public static final String ATM_ADDCOIN = "atm_addcoin";
    public static final String ATM_ADD_VXU = "atm_addvxu";
    public static final String	ATM_ADD_PACKAGE = "atm_addpackage";

    public static final String VISA_ADDCOIN = "visa_addcoin";
    public static final String	VISA_ADDPACKAGE = "visa_addpackage";
    public static final String	VISA_ADD_VXU = "visa_addvxu";

    public static final String VXU_ADDCOIN = "vxu_addcoin";
    public static final String	VXU_ADDPACKAGE = "vxu_addpackage";

    public static final String WALLET_ADDCOIN = "wallet_addcoin";
    public static final String	WALLET_ADD_PACKAGE = "wallet_addpackage";

    public static final String RECHARGE_TYPE_GAME_OFFLINE = "listrechargetypegameoffline";

	public static final String GABA_CARD = "card_addgameoffline";
	public static final String GABA_ATM = "atm_addgameoffline";
    public static final String EXT_GAME = "ext_game";

    public static final String PRODUCT = "ListInAppProducts";
    public static final String PURCHASE_DATA = "inapp_purchase_data";
    public static final String PURCHASE_SIGNATURE = "inapp_data_signature";

    public static final String GET_LIST_SERVICE = "billing/getlistservice";

    public static final String LIST_RECHARGE_TYPE_VXU = "listrechargetypevxu";
    public static final String GET_CARD_TYPE = "listcardtype";

    /**
     * HOT_LINE and HOTLINE are different values, getconfig and hotline, and GET_CONFIG extends the
     * first with a path; choosing by constant name alone can send the wrong one.
     */
    public static final String HOT_LINE = "getconfig";

    public static final String REGISTER = "register";

	/**
	 * PARAM_USERNAME and PARAM_PASSWORD are parameter keys even though they sit among operation
	 * names; they use the PARAM_ prefix, unlike the PARA_ keys further down.
	 */
	public static final String LOGIN= "authorize/login";
	public static final String PARAM_USERNAME= "username";
	public static final String PARAM_PASSWORD= "password";
	public static final String LOGOUT= "logout";
	public static final String VERIFY_SOCIAL = "VerifyConnectSocial";
	public static final String CONFIRM_CHANGE_USERNAME = "VerifyChangeName";
	public static final String GET_INFO_CONNECT_SOCIAL = "getinfoconnectsocial";
	public static final String CONNECT_SOCIAL = "checkconnectsocial";
	public static final String CONFIRM_GOOGLE_PLAY_BILLING = "rechargegoogleplayconfirm";
	public static final String CONVERT_ACCOUNT = "changeaccount";

	/**
	 * HEADER_CHECK_FOREIGN holds the standard HTTP Authorization header name rather than an
	 * operation name.
	 */
	public static final String HEADER_CHECK_FOREIGN = "Authorization";

	public static final String GET_OTP_REGISTER_BY_PHONE = "otpregister";
	public static final String REGISTER_BY_PHONE_NHACVN = "regwithmobile";

	public static final String VERIFY_BY_EMAIL_PHONE = "verifyotpregister";
    public static final String REGISTER_DEVICE= "quickregister";
    public static final String DEDUCT = "billing/deduct";
    public static final String LOGIN_DEVICE= "quicklogin";

	public static final String PARAM_PAYCODE = "PayCode";


	public static final String PARA_KEY = "key";
	public static final String GET_CONFIG = "getconfig/getservicewithout";

	public static final String GET_PROFILE = "getprofile";

	public static final String SALT = "authorize/salt";

	public static final String	HISTORY= "getHistory";


	public static final String	REFRESH_TOKEN= "authorize/refreshtoken";

	public static final String	TOPUP= "billing/topup";
	public static final String	GET_BALANCE= "billing/getbalance";
    public static final String	GET_TIME= "billing/gettime";

	public static final String	HOTLINE= "hotline";
    public static final String CHECK_REVIEW = "checkReview";


	/**
	 * PARA_ keys are exact, case-sensitive strings in mixed styles: offset and client_key are
	 * lower case, while ServerId and IosVersion start with capitals.
	 */
	public static final String	PARA_OFFSET = "offset";
	public static final String	PARA_LIMIT = "limit";
	public static final String	PARA_TYPE = "type";
	public static final String	PARA_DATA = "data";
	public static final String	PARA_DESCRIPTION = "description";
	public static final String	PARA_NAME = "name";

	public static final String	PARA_VERIFY_TYPE = "verify_type";
	public static final String	PARA_ROLEID = "roleId";
	public static final String	PARA_ROLE_NAME = "roleName";
	public static final String	PARA_SERVER_ID = "ServerId";
	public static final String	PARA_SIGN = "sign";

	/**
	 * The quick-login request sends PARA_CLIENTKEY, PARA_REQUEST_TIME, PARA_DATA and PARA_SIGN
	 * together with the device, app, partner, ad and platform keys below as one POST parameter
	 * set.
	 */
	public static final String	PARA_CLIENTKEY = "client_key";
	public static final String	PARA_CLIENTIP = "client_ip";
	public static final String	PARA_IOSVERSION = "IosVersion";
	public static final String	PARA_PLATFORM = "Platform";
	public static final String	PARA_BUILD_VERISON = "Build_Version";
	public static final String	PARA_APP_ID = "AppId";
	public static final String	PARA_DEVICE_ID = "DeviceId";


	public static final String	PARA_ADSCHANNEL_ID = "Ads_ChannelId";
	public static final String	PARA_ADSCAMPAIGN_ID = "Ads_CampaignId";
	public static final String	PARA_MERCHANR_ID = "MerchanrId";
	public static final String	PARA_PARTNER_ID = "PartnerId";
	public static final String	PARA_REFCODE = "Refcode";
	public static final String	PARA_BUILD_NUMBER = "Build_Number";
	public static final String	PARA_CLIENTTYPE = "client_type";
	public static final String	PARA_APP_NAME = "AppName";

	/**
	 * In quick login the value sent under this key is also hashed into the signature, so the time
	 * that is sent must be the same one that was signed.
	 */
	public static final String	PARA_REQUEST_TIME = "request_time";
	public static final String	GET_OTP = "authorize/sendotp";
    public static final String	PARA_SERVICE_ID = "service_id";

	public static final String	PARA_PLAYER = "player";
    public static final String	PARA_MODE = "mode";
    public static final String	PARA_ISREMOVE = "isRemove";
    public static final String	PARA_QUANTITY = "quantity";
    public static final String	PARA_LOGIN_TYPE = "login_type";

	public static final String	PARA_REFRESH_TOKEN = "refresh_token";
	public static final String	PARA_ACCESS_TOKEN = "access_token";
	public static final String	PARA_AGENCY_ID = "agency_id";

    /**
     * FIELD_ keys use lower case with underscores; LOGIN_SOCIAL just below is an operation name
     * despite its position.
     */
    public static final String FIELD_CONNECT_TYPE = "connect_type";
    public static final String FIELD_SOCIAL_ID = "social_id";
    public static final String FIELD_SOCIAL_EMAIL = "social_email";
    public static final String FIELD_SOCIAL_NAME = "social_name";
    public static final String	LOGIN_SOCIAL = "authorizeOpenid";


}
