package vn.com.mimenix.clipvn.util;

/**
 * Nothing here can be instantiated or changed at run time, and a class that implements this
 * interface gets every name unqualified. A name that clashes with a field of that class is hidden
 * by the class's own field.
 */
public interface Constant {
    String RECHARGEMOBILEINIT = "recharge mobile init";
    String RECHARGECARD = "nap tien";
    String RECHARGE_COIN = "thanh toán gói cước game";
    String CHANGE_MAIL = "CHANGE_MAIL";
    String CHANGE_MOBILE = "CHANGE_MOBILE";
    String RESEND_OTP = "resend otp email";
    String DEEP_LINK = "DEEP_LINK";
    String TYPE_CONFIRM = "type confirm";
    String CONFIRM_OTP = "refresh access token for confirm otp";
    String CLIENT_TYPE_ANDROID = "G";

    String RECHARGE_VXU = "nạp vxu vào tài khoản vegaid";
    String RECHARGE_ZEN = "RECHARGE_ZEN";
    String PAYWAY = "phương thức thanh toán qua webview";
    String USER_ID_FA = "User ID";
    String USER_NAME_FA = "User Name";
    String MONEY_FA = "money";
    String DATE_TIME_FA = "date time";
    String SERVICE_NHAC="nhac";
    String NO_ORDER = "no order";
    String PAYCARD = "tra tien";
    String REGISTER_NORMAL = "register normal";
    String GAME_18_PLUS = "";
    String TYPE_PAY_CLIP = "TYPE_PAY_CLIP";
    String POPUP = "popup";
    String FAIL = "FAIL";

    /**
     * These are the strings "0" and "1", not ints, so they must be compared with equals against
     * string data. The int 0 or 1 never matches them.
     */
    String REMOVE = "0";
    String NOT_REMOVE = "1";
    String UPDATE = "update email";
    String TYPE_LOGIN = "type login";
    /**
     * Holds the same "4" as LOGIN_FACEBOOK and CONNECT_TYPE_FACE, and TYPE_LOGIN_GOOGLE holds the
     * same "8" as LOGIN_GOOGLEPLUS and CONNECT_TYPE_GOOGLE. Changing one of a group without the
     * others makes values that matched stop matching.
     */
    String TYPE_LOGIN_FACEBOOK = "4";
    String TYPE_LOGIN_GOOGLE = "8";
    String FLAG = "flag";
    String DEDUCT = "deduct";
    String FEE = "fee";

    String SAVE_DATA_USERNAME = "save data username";
    String ISREMOVE = "is remove?";
    String COUNTRY_CODE_VIETNAM = "VN";
    String AMOUNT = "amount";
    String MESSAGE_UPDATE = "message";
    String ACTION_WALLET = "inapp://?action=wallet_addpackage";
    String ACTION_VXU = "inapp://?action=vxu_addpackage";
    String ACTION_VISA = "inapp://?action=visa_addpackage";
    String ACTION_ATM = "inapp://?action=atm_addpackage";
    String ACTION_CARD = "inapp://?action=card_addpackage";
    String ACTION_MOMO = "inapp://?action=momo_addpackage";
    String ACTION_GOOGLE_INAPP_PACKAGE = "inapp://?action=google_addpackage";

    /**
     * Same layout as the block above, with an _addcoin suffix. ACTION_MOMO_ADD_COIN follows it
     * despite its differently styled name, and the two GABA entries use an addgameoffline suffix.
     */
    String ACTION_WALLET_INAPP_COIN = "inapp://?action=wallet_addcoin";
    String ACTION_VXU_INAPP_COIN = "inapp://?action=vxu_addcoin";
    String ACTION_VISA_INAPP_COIN = "inapp://?action=visa_addcoin";
    String ACTION_ATM_INAPP_COIN = "inapp://?action=atm_addcoin";
    String ACTION_CARD_INAPP_COIN = "inapp://?action=card_addcoin";
    String ACTION_MOMO_ADD_COIN = "inapp://?action=momo_addcoin";
    String ACTION_GABA_ATM = "inapp://?action=atm_addgameoffline";
    String ACTION_GABA_CARD = "inapp://?action=card_addgameoffline";
    String ACTION_GOOGLE_INAPP_COIN = "inapp://?action=google_addcoin";
    String ACTION_START = "START";
    String ACTION_SUCCESS = "SUCCESS";
    String ACTION_ERROR = "ERROR";
    /**
     * Another URI group, with an _addvxu suffix.
     */
    String ACTION_RECHARGE_WALLET = "inapp://?action=wallet_addvxu";
    String ACTION_RECHARGE_CARD = "inapp://?action=card_addvxu";
    String ACTION_RECHARGE_VISA = "inapp://?action=visa_addvxu";
    String ACTION_RECHARGE_ATM = "inapp://?action=atm_addvxu";
    String ACTION_RECHARGE_MOMO = "inapp://?action=momo_addvxu";
    String ACTION_ATM_VXU = "action atm vxu";
    String ACTION_BANK = "Payment by bank";
    String URL_VISA = "URL thanh toán thẻ visa";
    String URL_RESULT = "inapp:///?action=result_addpackage";
    String URL_CANCEL_NGANLUONG = "http://api.sandbox.payhost.example/bankgate/pages/nganluong/nganluong.cancel.asp";
    String URL_CANCEL_PAYMENT = "http://api.sandbox.payhost.example/bankgate/message.aspx?error=-3";

    String LOGIN = "Action login by Intent";
    String HISTORY = "get history";
    String SHOW_LOGIN = "show login";
    String SHOW_LOGIN_GAME = "show login game";
    String SHOW_PAYWAY = "show pay way";
    String SHOW_REGISTER = "show register screen";
    String SHOW_BUTTON_LOGIN = "show button login";
    String SHOW_INFOR_ACCOUNT = "show information account";
    String LOGOUT = "Action logout by Intent";
    String GET_SERVICE = "get service";
    String GET_BALANCE = "get balance";
    String GET_PRODUCT = "product";
    String REGISTER = "Action register by Intent";
    String MERCHANT_CODE = "merchant code";
    String MERCHANT_NAME = "merchant name";
    String MERCHANT_NAME_LABEL = "merchant name label";
    String CHANGE_PASS = "Action change_pass by Intent";
    String TYPE = "change pass";
    String FORGOT = "forgot password";
    String GET_TOKEN = "Action get token by Intent";
    String ACCOUNT = "Action account by Intent";
    /**
     * This and the later com.action.* values are in the dotted form of Android Intent actions. A
     * sender and a receiver must use the identical string.
     */
    String SHOW_LOGIN_SCREEN = "com.action.SHOW_LOGIN_SCREEN";
    String SHOW_HISTORY = "show history";
    String SHOW_ACCOUNT_INFO = "show account information";
    String ACTION_ACCOUNT_VEGAID_CHANGE = "change account vegaId";
    String BUNDLE_INTENT_ACTIVITY = "show Fragment Activity";
    String TRANSACTION_ID = "transaction id";
    String KEY_ACCOUNT_VEGAID = "account vega id";
    /**
     * Plain int bounds, 5 and 50. Whether each end is inclusive depends on the comparison its
     * caller writes.
     */
    int MIN_LENG = 5;
    int MAX_LENG = 50;
    /**
     * HTML markup for a red asterisk, with the quotes escaped for Java. It shows as a red asterisk
     * only when passed through an HTML-aware renderer. As plain text the tags show literally.
     */
    String FIELD_REQUIRE = "<font color=\"#FF0000\">*</font>";
    String TRANS_ID = "transid";
    String PRODUCT_ID = "product id recharge package";
    String BIRTHDAY = "birthday";
    String AVATAR_ACCOUNT = "avatar";
    String ID_ACCOUNT = "id";
    String NAME_ACCOUNT = "name";
    String FULLNAME_ACCOUNT = "fullname";
    String USER_NAME = "username momo";
    String SOCIAL_ID = "social id";
    String SOCIAL_NAME = "social name";
    String SOCIAL_GENDER = "social gender";
    String SOCIAL_EMAIL = "social email";
    String TOTALPAY_ACCOUNT = "totalpay";
    String TOTALCOIN_ACCOUNT = "totalcoin";
    String PAYMENT_PACKAGE = "thanh toán gói cước";
    String PACKAGE_MONEY_NAME = "package number name";
    String PACKAGE_AMOUNT = "package amount";
    String PACKAGE_NUMBER_VND = "package number vnd";
    String PACKAGE_NUMBER_VXU = "package number vxu";
    String PACKAGE_MONEY_PAY_FOR = "package pay for";
    String RECHARGE_PACKAGE = "recharge package";
    String RECHARGE_TYPE_PACKAGE = "recharge type package";
    String PAYMENT_GABA = "thanh toán cho gaba";
    String PAYMENT_PACKAGE_OTT = "thanh toán gói cước dịch vụ";
    String CHANGE_USERNAME = "Change username";
    String INAPP_PRODUCT = "inapp product";
    String TYPE_RECHARGE_PACKAGE = "type recharge package";
    String TYPE_RECHARGE = "type recharge";
    String TYPE_RECHARGE_GAME = "type recharge game";
    String PUT_SOCIAL = "social put";
    String VXU_ADDCOIN = "vxu add coin";
    String BILLING_GOOGLE_LISTENER = "billing google listener";
    String BILLING_ID = "billing_id";
    String CALL_BACK_GOOGLE_BILLING_LISTENER = "call back google billing listener";
    String PASSING_CALLBACK_PAYMENT = "passing callback payment";
    String DATA_AFTER_FINISH_REQUEST_FORGOTPASS = "data after finish request forgot pass";
    String PASSING_CALLBACK = "put callback interface";
    String SCREEN_SHOW = "screen show";
    /**
     * The int 4 shares its digit with the "4" login-type strings, but an int never equals a
     * String. Code mixing the two must convert one side first.
     */
    int SCREEN_LOGIN_GOOGLE = 4;
    String GABA_HISTORY = "gaba show history";
    String SHOW_UPDATE_NICKNAME = "show update nickname";
    String GET_LIST_RECHARGE_VXU = "GET_LIST_RECHARGE_VXU";
    String ACTION_WALLET_COIN = "Wallet add coin";
    String RECHARGETYPE = "recharge type";
    String TYPE_RECHARGE_VXU = "type recharge vxu";
    String LOGIN_GOOGLEPLUS = "8";
    String LOGIN_FACEBOOK = "4";
    String CONNECT_TYPE = "social type";
    String VERIFY = "verify";
    String CHANGE_PHONE = "change phone";
    String CHANGE_EMAIL = "change email";
    String CHANGE_CONFIRM_LISTEN = "change confirm listen";
    String URL = "url payment";
    String IS_CARD = "is comfirm card";
    String CARD = "by card";
    String GET_ACCOUNT_INFO = "get account information";
    /**
     * Type codes kept as the digit strings "2", "1" and "3". They are distinct among themselves,
     * and each is compared as text.
     */
    String TYPE_CONFIRM_ACCOUNT = "2";
    String TYPE_FOTGOT_PASS = "1";
    String MAIL_PHONE = "send email or phone number";
    String REGISTER_BY_PHONE = "register by phone";
    String REGISTER_BY_EMAIL = "confirm register by email";
    String CONFIRM_REGISTER_PHONE = "confirm register phone";
    String CONFIRM_CHANGE_MOBILE = "confirm change mobile";
    String TYPE_REGISTER_PHONE = "3";
    String CONFIRM_ACCOUNT = "confirm account";
    String AUTO_LOGIN = "auto login";
    String AUTO_LOGIN_ANDROID = "AUTOLOGIN_ANDROID";
    String MODE = "client";
    /**
     * These values are SharedPreferences names. PreferenceUtil uses SAVE_DATA_TOKEN_REMEMBER both
     * as a file name and as the key inside that file that holds the refresh token. Changing any of
     * these strings leaves data already saved under the old name unread, and the getters fall back
     * to their defaults.
     */
    String SAVE_DATA_ACCESS_TOKEN_REMEMBER = "access token";
    String SAVE_DATA_TOKEN_REMEMBER = "refresh token";
    String SAVE_DATA_TOKEN_SOCIAL = "token social";
    String SAVE_DATA_PASSWORD_REMEMBER = "password md5";
    String SAVE_DATA_ACCOUNT_REMEMBER = "account login device";
    /**
     * PreferenceUtil uses this as the second preferences file, holding the remembered username and
     * the SAVE_DATA_PASSWORD_REMEMBER entry, apart from the token file.
     */
    String SAVE_INFO_DEVICE_REMEMBER = "save info device remember";
    String SAVE_CHECK_REVIEW = "SAVE_CHECK_REVIEW";
    /**
     * The key under which PreferenceUtil keeps account data as JSON text for later Gson parsing.
     */
    String SAVE_ACCOUNT_INFORMATION = "save account information";
    String REGISTER_BY_MAIL_OR_PHONE = "register by email or phone";
    String URL_ICON = "url icon another apps";
    String URL_PAYMENT = "url method payment";
    String CODE = "code";
    String REGISTER_GAME = "REGISTER GAME";

    String UPDATE_MAIL_PHONE = "update mail or phone";
    String UPDATE_OR_CHANGE = "update or change email or phone";
    String CONFIRM_PHONE = "CONFIRM_PHONE";
    String CONFIRM_EMAIL = "CONFIRM_EMAIL";
    String CONFIRM_UPDATE_EMAIL_PHONE = "confirm update email or phone";
    String ACTION_CLOSE_SDK = "com.action.CLOSE_SDK";
    String ACTION_LOGIN_DIFFERENT_DEVICE = "com.action.LOGIN_DIFFERENT_DEVICE";
    String ACTION_CONNECTION_ERROR = "CONNECTION_ERROR";

    String KEY_TOKEN_EXTRA = "token_extra";
    String KEY_MESSAGE_EXTRA = "message_extra";
    String KEY_PHONE_OR_EMAIL = "phone_or_email";

    /**
     * Category labels written as fixed uppercase text. CATE_MISS_PASSWORD and
     * CATE_GET_LIST_PACKAGE contain spaces, so any consumer must accept spaces in a category.
     */
    String CATE_LOGIN = "LOGIN";
    String CATE_REGISTER = "REGISTER";
    String CATE_LOGIN_QUICK = "LOGIN_QUICK";
    String CATE_LOGIN_FACE = "LOGIN_FB";
    String CATE_LOGIN_GG = "LOGIN_GG";
    String CATE_CONNECT_FB = "CONNECT_FB";
    String CATE_CONNECT_GG = "CONNECT_GG";
    String CATE_CHANGE_USERNAME = "CHANGE_USERNAME";
    String CATE_CHANGE_EMAIL = "CHANGE_EMAIL";
    String CATE_CHANGE_PHONENUMBER = "CHANGE_PHONENUMBER";
    String CATE_PAY_VXU = "PAY_VXU";
    String CATE_PAY_QUOCTE = "PAY_QUOCTE";
    String CATE_PAY_NOIDIA = "PAY_NOIDIA";
    String CATE_PAY_SMS = "PAY_SMS";
    String CATE_MISS_PASSWORD = "MISS PASSWORD";
    String CATE_INAPP_ITUNES = "INAPP_ITUNES";
    String CATE_INAPP_GG = "INAPP_GG";
    String CATE_PAYMENT_CARD = "PAYMENT_CARD";
    String CATE_UPDATE_PASS = "UPDATE_PASS";
    String CATE_UPDATE_PHONE = "UPDATE_PHONE";
    String CATE_GET_LIST_PACKAGE = "LAY DANH SACH THANH TOAN";
    String CATE_CMT = "CMT";

    /**
     * Keys in the token file: role JSON, the floating x and y floats, and the login-type int. A
     * key must keep the type it was saved with, because reading a float key with getInt throws
     * ClassCastException.
     */
    String SAVE_ROLE_GAME = "save role game";
    String SAVE_FLOATING_X = "save floating x";
    String SAVE_FLOATING_Y = "save floating y";
    String SAVE_LOGIN_TYPE = "save login type";
    String ACTION_SHOW_INFORMATION_FLOATING_BUTTON = "com.action.SHOW_WINFORMATION_USER";

    /**
     * Int request codes, 123 and 1. Where results come back to one handler, each code in use there
     * must differ for the handler to tell the results apart.
     */
    int MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW = 123;
    int RC_SIGN_IN = 1;

    /**
     * Payment-method codes, one distinct int each: WALLET 1, VISA 2, VXU 3, ATM 4, CARD 5. They
     * are spread over the lines below, so a new method must avoid all five.
     */
    int VXU_CODE = 3; // code vxu
    int VISA_CODE = 2; // visa
    int ATM_CODE = 4; // ATM

    /**
     * Repeats the "4" and "8" of the login-type strings, so a connect type and a login type with
     * the same digit compare equal.
     */
    String CONNECT_TYPE_FACE = "4";
    String CONNECT_TYPE_GOOGLE = "8";
    int CARD_CODE = 5; // code nap the cao

    int WALLET_CODE = 1; // vi

}
