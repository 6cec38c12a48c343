/*
 * Stand-in for the VegaID account server (the "id" service): accounts, sessions and OTPs kept in
 * memory for VegaIDServer. Register (normal, by phone or email with OTP), quick register and quick
 * login by device id, salt and login, social login, profile, token refresh, logout, password,
 * nickname, user info, username, avatar, email and phone change with OTP, forgot and reset
 * password, identity card, social connections, account conversion, devices and configs.
 * An OTP it "sends" is printed to System.out and kept for VegaIDServer.lastOtp.
 */
package vn.com.mimenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vn.com.mimenix.server.VegaIDServer.Auth;

class VegaIDAccountService {

    static final String LOGIN_TYPE_GOOGLE = "8";
    static final String LOGIN_TYPE_FACEBOOK = "4";

    static final class Account {
        int mId;
        String mName = "";
        String mPasswordMd5 = "";
        String mNickName = "";
        String mFullName = "";
        String mEmail = "";
        boolean mEmailVerified;
        String mMobile = "";
        boolean mMobileVerified;
        String mAvatar = "";
        byte[] mAvatarBytes;
        String mIdentityCard = "";
        String mIdentityCardLoc = "";
        String mIdentityCardDate = "";
        String mAddress = "";
        String mBirthday = "";
        int mSex;
        String mCreateDate = VegaIDServer.now();
        String mLastChange = VegaIDServer.now();
        String mLinkAccount = "";
        /** The device id of a quick-play account (empty for the others). */
        String mQuickDevice = "";
        final List<JsonObject> mDevices = new ArrayList<>();
        final List<JsonObject> mSocials = new ArrayList<>();
        String mPendingEmail;
        String mPendingMobile;
        String mPendingName;
        String mPendingNameOtp;
    }

    static final class Session {
        final int mAccountId;
        final String mAccessToken;
        final String mRefreshToken;
        boolean mExpired;

        Session(int accountId, String accessToken, String refreshToken) {
            mAccountId = accountId;
            mAccessToken = accessToken;
            mRefreshToken = refreshToken;
        }
    }

    private final VegaIDServer mServer;
    private final Map<Integer, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Session> mByAccess = new HashMap<>();
    private final Map<String, Session> mByRefresh = new HashMap<>();
    /** What checkReview answers; VegaIDServer.setReviewStatus sets it. */
    int mReviewStatus = 0;
    /** "type:token" of a Facebook or Google token made on this machine -> account id. */
    private final Map<String, Integer> mSocialTokens = new HashMap<>();
    /** normalized phone, email or account name -> the last OTP sent for it. */
    private final Map<String, String> mOtps = new HashMap<>();
    private int mNextId = 100001;

    VegaIDAccountService(VegaIDServer server) {
        mServer = server;
    }

    void addRoutes() {
        mServer.route("authorize/salt", true, true, Auth.NONE, this::salt);
        mServer.route("authorize/login", true, true, Auth.NONE, this::login);
        mServer.route("authorize/refreshtoken", true, true, Auth.NONE, this::refreshToken);
        mServer.route("authorize/sendotp", true, true, Auth.OPTIONAL, this::sendOtp);
        mServer.route("authorize/verifyotp", true, true, Auth.OPTIONAL, this::verifyOtp);
        mServer.route("authorizeOpenid", true, true, Auth.NONE, this::loginSocial);
        mServer.route("register", true, true, Auth.NONE, this::register);
        mServer.route("otpregister", true, true, Auth.NONE, this::otpRegister);
        mServer.route("verifyotpregister", true, true, Auth.NONE, this::verifyOtpRegister);
        mServer.route("quickregister", true, true, Auth.NONE, this::quickRegister);
        mServer.route("quicklogin", true, true, Auth.NONE, this::quickLogin);
        mServer.route("regwithmobile", true, true, Auth.NONE, this::registerNhac);
        mServer.route("forgotpwd", true, true, Auth.NONE, this::forgotPassword);
        mServer.route("pwd_reset", true, true, Auth.NONE, this::resetPassword);
        mServer.route("getprofile", true, true, Auth.REQUIRED, this::profile);
        mServer.route("logout", true, true, Auth.REQUIRED, this::logout);
        mServer.route("changepwd", true, true, Auth.REQUIRED, this::changePassword);
        mServer.route("changenickname", true, true, Auth.REQUIRED, this::changeNickname);
        mServer.route("changeuserinfo", true, true, Auth.REQUIRED, this::changeUserInfo);
        mServer.route("changeusername", true, true, Auth.REQUIRED, this::changeUsername);
        mServer.route("VerifyChangeName", true, true, Auth.REQUIRED, this::verifyChangeName);
        mServer.route("changeavatar", false, true, Auth.REQUIRED, this::changeAvatar);
        mServer.route("changeemail", true, true, Auth.REQUIRED, this::changeEmail);
        mServer.route("verifyemail", true, true, Auth.REQUIRED, this::verifyEmail);
        mServer.route("changemobile", true, true, Auth.REQUIRED, this::changeMobile);
        mServer.route("verifymobile", true, true, Auth.REQUIRED, this::verifyMobile);
        mServer.route("addcard", true, true, Auth.REQUIRED, this::addCard);
        mServer.route("getinfoconnectsocial", true, true, Auth.REQUIRED, this::socialInfo);
        mServer.route("checkconnectsocial", true, true, Auth.REQUIRED, this::connectSocial);
        mServer.route("VerifyConnectSocial", true, true, Auth.REQUIRED, this::confirmSocial);
        mServer.route("cancelconnectsocial", true, true, Auth.REQUIRED, this::cancelSocial);
        mServer.route("changeaccount", true, true, Auth.REQUIRED, this::convertAccount);
        mServer.route("getdevices", false, false, Auth.REQUIRED, this::devices);
        mServer.route("checkReview", false, false, Auth.NONE, this::checkReview);
        mServer.route("getconfig/getservicewithout", true, true, Auth.NONE, this::otherApps);
        mServer.route("getconfig", false, false, Auth.NONE, this::config);
        mServer.route("hotline", false, false, Auth.NONE,
                request -> VegaIDServer.ok("Thành công", new JsonPrimitive("1900 6868")));
    }

    // ------------------------------------------------------------------ tokens

    /** Sets request.mAccount from access_token; answers -102 / -103 when it is unknown / expired. */
    JsonObject readAccessToken(VegaIDRequest request, boolean required) {
        String token = request.param("access_token");
        Session session = token.isEmpty() ? null : mByAccess.get(token);
        if (session != null && session.mExpired) {
            return VegaIDServer.fail(-103, "Phiên làm việc đã hết hạn");
        }
        if (session == null || mAccounts.get(session.mAccountId) == null) {
            if (!required) return null;
            return VegaIDServer.fail(-102, "Access token không hợp lệ, vui lòng đăng nhập lại");
        }
        request.mSession = session;
        request.mAccount = mAccounts.get(session.mAccountId);
        return null;
    }

    void expireAccessToken(String accessToken) {
        Session session = mByAccess.get(accessToken);
        if (session != null) {
            session.mExpired = true;
            VegaIDServer.log("access token of account " + session.mAccountId + " marked expired");
        }
    }

    void expireRefreshToken(String refreshToken) {
        mByRefresh.remove(refreshToken);
    }

    private Session newSession(Account account) {
        Session session = new Session(account.mId, mServer.randomToken(20), mServer.randomToken(20));
        mByAccess.put(session.mAccessToken, session);
        mByRefresh.put(session.mRefreshToken, session);
        return session;
    }

    private void endSession(Session session) {
        mByAccess.remove(session.mAccessToken);
        mByRefresh.remove(session.mRefreshToken);
    }

    // ------------------------------------------------------------------ OTP

    String lastOtp(String key) {
        if (key == null) return null;
        return mOtps.get(normalize(key));
    }

    /** "Sends" a fresh 6-digit code to target; the aliases (account name...) find it too. */
    private String sendOtpTo(String target, String purpose, String... aliases) {
        String code = mServer.randomDigits(6);
        mOtps.put(normalize(target), code);
        for (String alias : aliases) {
            if (alias != null && !alias.isEmpty()) mOtps.put(normalize(alias), code);
        }
        VegaIDServer.log("OTP " + code + " gửi tới " + target + " (" + purpose + ")");
        return code;
    }

    private boolean otpMatches(String target, String code) {
        String expected = mOtps.get(normalize(target));
        return expected != null && code != null && expected.equals(code.trim());
    }

    private void consumeOtp(String target) {
        String code = mOtps.remove(normalize(target));
        if (code == null) return;
        Iterator<Map.Entry<String, String>> it = mOtps.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(code)) it.remove();
        }
    }

    private static String normalize(String key) {
        return key.trim().toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------ account helpers

    private Account findByLogin(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        String key = normalize(login);
        for (Account account : mAccounts.values()) {
            if (normalize(account.mName).equals(key)) return account;
        }
        for (Account account : mAccounts.values()) {
            if (!account.mEmail.isEmpty() && normalize(account.mEmail).equals(key)) return account;
            if (!account.mMobile.isEmpty() && samePhone(account.mMobile, login)) return account;
        }
        return null;
    }

    private Account findByDevice(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return null;
        for (Account account : mAccounts.values()) {
            if (deviceId.equals(account.mQuickDevice)) return account;
        }
        return null;
    }

    private boolean nameTaken(String name, Account except) {
        Account other = findByLogin(name);
        return other != null && other != except;
    }

    void addAccount(String name, String password) {
        newAccount(name).mPasswordMd5 = VegaIDServer.md5(password);
    }

    void addAccount(String name, String password, String phoneOrEmail) {
        Account account = newAccount(name);
        account.mPasswordMd5 = VegaIDServer.md5(password);
        if (isEmail(phoneOrEmail)) {
            account.mEmail = phoneOrEmail;
            account.mEmailVerified = true;
        } else {
            account.mMobile = phoneOrEmail;
            account.mMobileVerified = true;
        }
    }

    private Account newAccount(String name) {
        Account account = new Account();
        account.mId = mNextId++;
        account.mName = name == null ? "" : name;
        mAccounts.put(account.mId, account);
        return account;
    }

    private void rememberDevice(Account account, VegaIDRequest request) {
        String deviceId = request.param("DeviceId");
        if (deviceId.isEmpty()) deviceId = request.param("device_id");
        if (deviceId.isEmpty()) return;
        for (JsonObject device : account.mDevices) {
            if (device.get("device_id").getAsString().equals(deviceId)) {
                device.addProperty("last_login", VegaIDServer.now());
                return;
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("device_id", deviceId);
        device.addProperty("device_name", "Android");
        device.addProperty("platform", request.param("Platform").isEmpty() ? "android" : request.param("Platform"));
        device.addProperty("last_login", VegaIDServer.now());
        account.mDevices.add(device);
    }

    /** The account as VegaIDAccountObject reads it (its @SerializedName names). */
    static JsonObject toJson(Account account, Session session) {
        JsonObject json = new JsonObject();
        json.addProperty("accountid", String.valueOf(account.mId));
        json.addProperty("access_token", session == null ? "" : session.mAccessToken);
        json.addProperty("refresh_token", session == null ? "" : session.mRefreshToken);
        json.addProperty("name", account.mName);
        json.addProperty("nickname", account.mNickName);
        json.addProperty("fullname", account.mFullName);
        json.addProperty("email", account.mEmail);
        json.addProperty("avatar", account.mAvatar);
        json.addProperty("identity_card", account.mIdentityCard);
        json.addProperty("identity_card_loc", account.mIdentityCardLoc);
        json.addProperty("identity_card_date", account.mIdentityCardDate);
        json.addProperty("address", account.mAddress);
        json.addProperty("mobile", account.mMobile);
        json.addProperty("originalId", account.mId);
        json.addProperty("isverify", account.mEmailVerified || account.mMobileVerified ? 1 : 0);
        json.addProperty("verifymobilestatus", account.mMobileVerified ? 1 : 0);
        json.addProperty("verifyemailstatus", account.mEmailVerified ? 1 : 0);
        json.addProperty("bird_day", account.mBirthday);
        json.addProperty("createdate", account.mCreateDate);
        json.addProperty("lastchange", account.mLastChange);
        json.addProperty("linkaccount", account.mLinkAccount);
        json.addProperty("totalpay", 0);
        json.addProperty("totalcoin", 0);
        json.addProperty("sex", account.mSex);
        return json;
    }

    private JsonObject accountAnswer(String message, Account account, Session session) {
        return VegaIDServer.ok(message, toJson(account, session));
    }

    static boolean isEmail(String text) {
        return text != null && text.matches("[^@\\s|]+@[^@\\s|]+\\.[^@\\s|]+");
    }

    static boolean isPhone(String text) {
        return text != null && text.replace(" ", "").matches("\\+?[0-9]{9,12}");
    }

    private static String phoneDigits(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("84") && digits.length() > 10) digits = "0" + digits.substring(2);
        return digits;
    }

    private static boolean samePhone(String a, String b) {
        return isPhone(a) && isPhone(b) && phoneDigits(a).equals(phoneDigits(b));
    }

    private boolean contactTaken(String emailOrPhone, Account except) {
        for (Account account : mAccounts.values()) {
            if (account == except) continue;
            if (!account.mEmail.isEmpty() && normalize(account.mEmail).equals(normalize(emailOrPhone))) return true;
            if (!account.mMobile.isEmpty() && samePhone(account.mMobile, emailOrPhone)) return true;
            if (normalize(account.mName).equals(normalize(emailOrPhone))) return true;
        }
        return false;
    }

    /** Where the OTP for this account goes: verified phone, verified email, then any of them. */
    private static String contactOf(Account account) {
        if (account.mMobileVerified && !account.mMobile.isEmpty()) return account.mMobile;
        if (account.mEmailVerified && !account.mEmail.isEmpty()) return account.mEmail;
        if (!account.mMobile.isEmpty()) return account.mMobile;
        if (!account.mEmail.isEmpty()) return account.mEmail;
        return "";
    }

    private static boolean cardMismatch(Account account, String card) {
        if (account.mIdentityCard.isEmpty() || card == null) return false;
        String given = card.trim();
        if (given.isEmpty() || given.equals("null")) return false;
        return !given.equals(account.mIdentityCard);
    }

    private String randomPassword() {
        return "vg" + mServer.randomDigits(6);
    }

    // ------------------------------------------------------------------ login and register

    private JsonObject salt(VegaIDRequest request) {
        return VegaIDServer.ok("Thành công", new JsonPrimitive(mServer.newSalt()));
    }

    private JsonObject login(VegaIDRequest request) {
        String user = request.field(0);
        String passwordMd5 = request.field(1);
        Account account = findByLogin(user);
        if (account == null || account.mPasswordMd5.isEmpty()
                || !account.mPasswordMd5.equalsIgnoreCase(passwordMd5)) {
            return VegaIDServer.fail(-201, "Tên đăng nhập hoặc mật khẩu không đúng");
        }
        rememberDevice(account, request);
        return accountAnswer("Đăng nhập thành công", account, newSession(account));
    }

    private JsonObject register(VegaIDRequest request) {
        String user = request.field(0).trim();
        String passwordMd5 = request.field(1);
        String emailOrPhone = request.field(2).trim();
        if (emailOrPhone.equals("null")) emailOrPhone = "";
        if (user.isEmpty() || user.contains(" ")) {
            return VegaIDServer.fail(-209, "Tên đăng nhập không hợp lệ");
        }
        if (nameTaken(user, null)) {
            return VegaIDServer.fail(-202, "Tên đăng nhập đã tồn tại");
        }
        if (!emailOrPhone.isEmpty()) {
            if (!isEmail(emailOrPhone) && !isPhone(emailOrPhone)) {
                return VegaIDServer.fail(-208, "Email hoặc số điện thoại không hợp lệ");
            }
            if (contactTaken(emailOrPhone, null)) {
                return VegaIDServer.fail(-207, "Email hoặc số điện thoại đã được sử dụng");
            }
        }
        Account account = newAccount(user);
        account.mPasswordMd5 = passwordMd5;
        if (isEmail(emailOrPhone)) {
            account.mEmail = emailOrPhone;
            sendOtpTo(emailOrPhone, "xác thực email đăng ký", user);
        } else if (isPhone(emailOrPhone)) {
            account.mMobile = emailOrPhone;
            sendOtpTo(emailOrPhone, "xác thực số điện thoại đăng ký", user);
        }
        rememberDevice(account, request);
        return accountAnswer("Đăng ký tài khoản thành công", account, newSession(account));
    }

    private JsonObject otpRegister(VegaIDRequest request) {
        String target = request.field(0).trim();
        if (!isEmail(target) && !isPhone(target)) {
            return VegaIDServer.fail(-208, "Email hoặc số điện thoại không hợp lệ");
        }
        if (contactTaken(target, null)) {
            return VegaIDServer.fail(-207, "Email hoặc số điện thoại đã được sử dụng");
        }
        sendOtpTo(target, "đăng ký tài khoản");
        return VegaIDServer.ok("Mã xác nhận đã được gửi tới " + target);
    }

    private JsonObject verifyOtpRegister(VegaIDRequest request) {
        String target = request.field(0).trim();
        String code = request.field(1);
        if (!otpMatches(target, code)) {
            return VegaIDServer.fail(-203, "Mã xác nhận không đúng hoặc đã hết hạn");
        }
        if (contactTaken(target, null)) {
            return VegaIDServer.fail(-207, "Email hoặc số điện thoại đã được sử dụng");
        }
        consumeOtp(target);
        Account account = newAccount(target);
        String password = randomPassword();
        account.mPasswordMd5 = VegaIDServer.md5(password);
        if (isEmail(target)) {
            account.mEmail = target;
            account.mEmailVerified = true;
        } else {
            account.mMobile = target;
            account.mMobileVerified = true;
        }
        VegaIDServer.log("mật khẩu của tài khoản " + target + " gửi tới " + target + ": " + password);
        rememberDevice(account, request);
        return accountAnswer("Đăng ký tài khoản thành công", account, newSession(account));
    }

    private JsonObject quickRegister(VegaIDRequest request) {
        String deviceId = request.field(0);
        if (deviceId.isEmpty() || deviceId.equals("null")) {
            return VegaIDServer.fail(-668, "Không đọc được mã thiết bị");
        }
        if (findByDevice(deviceId) != null) {
            // not -668: the client then logs in with the device instead
            return VegaIDServer.fail(-669, "Thiết bị đã được đăng ký");
        }
        Account account = newAccount("");
        // the client knows a quick-play account by "_device" in its name (user detail: convert)
        account.mName = "vg" + account.mId + "_device";
        account.mQuickDevice = deviceId;
        String password = randomPassword();
        account.mPasswordMd5 = VegaIDServer.md5(password);
        rememberDevice(account, request);
        JsonObject data = toJson(account, newSession(account));
        data.addProperty("password_md5", account.mPasswordMd5);
        return VegaIDServer.ok("Đăng ký chơi ngay thành công", data);
    }

    private JsonObject quickLogin(VegaIDRequest request) {
        Account account = findByDevice(request.field(0));
        if (account == null) {
            return VegaIDServer.fail(-210, "Thiết bị chưa được đăng ký");
        }
        rememberDevice(account, request);
        return accountAnswer("Đăng nhập thành công", account, newSession(account));
    }

    private JsonObject loginSocial(VegaIDRequest request) {
        String token = request.field(0);
        String type = request.param("login_type");
        if (token.isEmpty() || token.equals("null")) {
            return VegaIDServer.fail(-211, "Không lấy được thông tin tài khoản mạng xã hội");
        }
        String key = socialKey(type, token);
        Integer id = mSocialTokens.get(key);
        Account account = id == null ? null : mAccounts.get(id);
        if (account == null) {
            boolean google = LOGIN_TYPE_GOOGLE.equals(type);
            account = newAccount("");
            account.mName = (google ? "gg" : "fb") + account.mId;
            account.mFullName = google ? "Người dùng Google" : "Người dùng Facebook";
            account.mSocials.add(socialJson(type, token, account.mFullName));
            mSocialTokens.put(key, account.mId);
        }
        rememberDevice(account, request);
        return accountAnswer("Đăng nhập thành công", account, newSession(account));
    }

    private JsonObject registerNhac(VegaIDRequest request) {
        String phone = request.field(0).trim();
        if (request.mFields != null && request.mFields.length == 3) phone = request.mFields[1].trim();
        if (!isPhone(phone)) {
            return VegaIDServer.fail(-208, "Số điện thoại không hợp lệ");
        }
        if (contactTaken(phone, null)) {
            return VegaIDServer.fail(-207, "Số điện thoại đã được sử dụng");
        }
        Account account = newAccount(phone);
        String password = randomPassword();
        account.mPasswordMd5 = VegaIDServer.md5(password);
        account.mMobile = phone;
        account.mMobileVerified = true;
        VegaIDServer.log("SMS tới " + phone + ": mật khẩu đăng nhập " + password);
        String message = "Đăng ký thành công, mật khẩu đã được gửi tới số " + phone;
        JsonObject data = toJson(account, newSession(account));
        data.addProperty("message", message);
        data.addProperty("username", phone);
        data.addProperty("password", password);
        return VegaIDServer.ok(message, data);
    }

    private JsonObject refreshToken(VegaIDRequest request) {
        Session old = mByRefresh.get(request.param("refresh_token"));
        Account account = old == null ? null : mAccounts.get(old.mAccountId);
        if (account == null) {
            return VegaIDServer.fail(-214, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
        }
        endSession(old);
        return accountAnswer("Thành công", account, newSession(account));
    }

    private JsonObject profile(VegaIDRequest request) {
        return accountAnswer("Thành công", request.mAccount, request.mSession);
    }

    private JsonObject logout(VegaIDRequest request) {
        endSession(request.mSession);
        return VegaIDServer.ok("Đăng xuất thành công");
    }

    // ------------------------------------------------------------------ OTP requests

    private JsonObject sendOtp(VegaIDRequest request) {
        String target = request.field(0).trim();
        if (!isEmail(target) && !isPhone(target)) {
            return VegaIDServer.fail(-208, "Email hoặc số điện thoại không hợp lệ");
        }
        Account account = request.mAccount;
        sendOtpTo(target, "mã xác nhận", account == null ? null : account.mName);
        return VegaIDServer.ok("Mã xác nhận đã được gửi tới " + target);
    }

    private JsonObject verifyOtp(VegaIDRequest request) {
        String target = request.field(0).trim();
        String code = request.field(1);
        if (!otpMatches(target, code)) {
            return VegaIDServer.fail(-203, "Mã xác nhận không đúng hoặc đã hết hạn");
        }
        consumeOtp(target);
        Account account = request.mAccount;
        if (account == null) {
            return VegaIDServer.ok("Xác thực thành công");
        }
        if (isEmail(target)) {
            account.mEmail = target;
            account.mEmailVerified = true;
        } else {
            account.mMobile = target;
            account.mMobileVerified = true;
        }
        account.mLastChange = VegaIDServer.now();
        return accountAnswer("Xác thực thành công", account, request.mSession);
    }

    private JsonObject forgotPassword(VegaIDRequest request) {
        String login = request.field(0).trim();
        Account account = findByLogin(login);
        if (account == null) {
            return VegaIDServer.fail(-204, "Tài khoản không tồn tại");
        }
        String target = contactOf(account);
        if (target.isEmpty()) {
            return VegaIDServer.fail(-205,
                    "Tài khoản chưa cập nhật email hoặc số điện thoại, không thể lấy lại mật khẩu");
        }
        sendOtpTo(target, "lấy lại mật khẩu", account.mName, login);
        return VegaIDServer.ok("Mã xác nhận đã được gửi tới " + target, new JsonPrimitive(target));
    }

    private JsonObject resetPassword(VegaIDRequest request) {
        String passwordMd5 = request.field(0);
        String code = request.field(1);
        String target = request.field(2).trim();
        Account account = findByLogin(target);
        if (account == null) {
            return VegaIDServer.fail(-204, "Tài khoản không tồn tại");
        }
        if (!otpMatches(target, code)) {
            return VegaIDServer.fail(-203, "Mã xác nhận không đúng hoặc đã hết hạn");
        }
        consumeOtp(target);
        account.mPasswordMd5 = passwordMd5;
        account.mLastChange = VegaIDServer.now();
        return VegaIDServer.ok("Đặt lại mật khẩu thành công, vui lòng đăng nhập lại");
    }

    // ------------------------------------------------------------------ account changes

    private JsonObject changePassword(VegaIDRequest request) {
        Account account = request.mAccount;
        String oldMd5 = request.field(0);
        String newMd5 = request.field(1);
        if (!account.mPasswordMd5.isEmpty() && !account.mPasswordMd5.equalsIgnoreCase(oldMd5)) {
            return VegaIDServer.fail(-53, "Mật khẩu cũ không đúng");
        }
        account.mPasswordMd5 = newMd5;
        account.mLastChange = VegaIDServer.now();
        return accountAnswer("Đổi mật khẩu thành công", account, request.mSession);
    }

    private JsonObject changeNickname(VegaIDRequest request) {
        String nickname = request.field(0).trim();
        if (nickname.isEmpty() || nickname.equals("null")) {
            return VegaIDServer.fail(-213, "Tên hiển thị không được để trống");
        }
        for (Account other : mAccounts.values()) {
            if (other != request.mAccount && normalize(other.mNickName).equals(normalize(nickname))) {
                return VegaIDServer.fail(-215, "Tên hiển thị đã được sử dụng");
            }
        }
        request.mAccount.mNickName = nickname;
        request.mAccount.mLastChange = VegaIDServer.now();
        return accountAnswer("Cập nhật tên hiển thị thành công", request.mAccount, request.mSession);
    }

    private JsonObject changeUserInfo(VegaIDRequest request) {
        Account account = request.mAccount;
        account.mFullName = clean(request.field(0));
        account.mAddress = clean(request.field(1));
        account.mBirthday = clean(request.field(2));
        try {
            account.mSex = Integer.parseInt(clean(request.field(3)));
        } catch (NumberFormatException e) {
            account.mSex = 0;
        }
        account.mLastChange = VegaIDServer.now();
        return accountAnswer("Cập nhật thông tin thành công", account, request.mSession);
    }

    private JsonObject changeUsername(VegaIDRequest request) {
        Account account = request.mAccount;
        String card = request.field(0);
        String username = request.field(1).trim();
        if (username.isEmpty() || username.contains(" ") || username.equals("null")) {
            return VegaIDServer.fail(-209, "Tên đăng nhập không hợp lệ");
        }
        if (nameTaken(username, account)) {
            return VegaIDServer.fail(-202, "Tên đăng nhập đã tồn tại");
        }
        if (cardMismatch(account, card)) {
            return VegaIDServer.fail(-216, "Số CMND không đúng");
        }
        String target = contactOf(account);
        account.mPendingName = username;
        account.mPendingNameOtp = sendOtpTo(target.isEmpty() ? account.mName : target,
                "đổi tên đăng nhập", account.mName);
        return VegaIDServer.ok("Mã xác nhận đã được gửi tới "
                + (target.isEmpty() ? "tài khoản " + account.mName : target));
    }

    private JsonObject verifyChangeName(VegaIDRequest request) {
        Account account = request.mAccount;
        String code = request.field(0).trim();
        if (account.mPendingName == null || account.mPendingNameOtp == null
                || !account.mPendingNameOtp.equals(code)) {
            return VegaIDServer.fail(-203, "Mã xác nhận không đúng hoặc đã hết hạn");
        }
        if (nameTaken(account.mPendingName, account)) {
            return VegaIDServer.fail(-202, "Tên đăng nhập đã tồn tại");
        }
        consumeOtp(account.mName);
        account.mName = account.mPendingName;
        account.mPendingName = null;
        account.mPendingNameOtp = null;
        account.mLastChange = VegaIDServer.now();
        return accountAnswer("Đổi tên đăng nhập thành công", account, request.mSession);
    }

    private JsonObject changeAvatar(VegaIDRequest request) {
        Account account = request.mAccount;
        byte[] image;
        try {
            String text = request.mRawData == null ? "" : request.mRawData.replace(' ', '+');
            image = Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return VegaIDServer.fail(-217, "Ảnh đại diện không hợp lệ");
        }
        account.mAvatarBytes = image;
        boolean jpeg = image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        account.mAvatar = mServer.baseUrl() + "id/avatar/" + account.mId + (jpeg ? ".jpg" : ".png")
                + "?v=" + mServer.randomDigits(4);
        account.mLastChange = VegaIDServer.now();
        return VegaIDServer.ok("Cập nhật ảnh đại diện thành công", new JsonPrimitive(account.mAvatar));
    }

    byte[] avatarBytes(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        try {
            Account account = mAccounts.get(Integer.parseInt(dot < 0 ? name : name.substring(0, dot)));
            return account == null ? null : account.mAvatarBytes;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject changeEmail(VegaIDRequest request) {
        Account account = request.mAccount;
        String email = request.field(0).trim();
        if (!isEmail(email)) {
            return VegaIDServer.fail(-208, "Email không hợp lệ");
        }
        if (contactTaken(email, account)) {
            return VegaIDServer.fail(-207, "Email đã được sử dụng");
        }
        if (cardMismatch(account, request.field(1))) {
            return VegaIDServer.fail(-216, "Số CMND không đúng");
        }
        account.mPendingEmail = email;
        sendOtpTo(email, "cập nhật email", account.mName);
        if (account.mEmailVerified && !account.mEmail.isEmpty() && !normalize(account.mEmail).equals(normalize(email))) {
            sendOtpTo(account.mEmail, "xác nhận đổi email cũ");
        }
        return VegaIDServer.ok("Mã xác nhận đã được gửi tới email " + email);
    }

    private JsonObject verifyEmail(VegaIDRequest request) {
        Account account = request.mAccount;
        String email = request.field(0).trim();
        String newCode = request.field(1);
        String oldCode = request.field(2);
        if (!otpMatches(email, newCode)) {
            return VegaIDServer.fail(-203, "Mã xác nhận không đúng hoặc đã hết hạn");
        }
        boolean checkOld = account.mEmailVerified && !account.mEmail.isEmpty()
                && !normalize(account.mEmail).equals(normalize(email)) && mOtps.containsKey(normalize(account.mEmail));
        if (checkOld && !otpMatches(account.mEmail, oldCode)) {
            return VegaIDServer.fail(-203, "Mã xác nhận của email cũ không đúng");
        }
        if (cardMismatch(account, request.field(3))) {
            return VegaIDServer.fail(-216, "Số CMND không đúng");
        }
        if (contactTaken(email, account)) {
            return VegaIDServer.fail(-207, "Email đã được sử dụng");
        }
        if (checkOld) consumeOtp(account.mEmail);
        consumeOtp(email);
        account.mEmail = email;
        account.mEmailVerified = true;
        account.mPendingEmail = null;
        account.mLastChange = VegaIDServer.now();
        return accountAnswer("Cập nhật email thành công", account, request.mSession);
    }

    private JsonObject changeMobile(VegaIDRequest request) {
        Account account = request.mAccount;
        String mobile = request.field(0).trim();
        if (!isPhone(mobile)) {
            return VegaIDServer.fail(-208, "Số điện thoại không hợp lệ");
        }
        if (contactTaken(mobile, account)) {
            return VegaIDServer.fail(-207, "Số điện thoại đã được sử dụng");
        }
        if (cardMismatch(account, request.field(1))) {
            return VegaIDServer.fail(-216, "Số CMND không đúng");
        }
        account.mPendingMobile = mobile;
        sendOtpTo(mobile, "cập nhật số điện thoại", account.mName);
        if (account.mMobileVerified && !account.mMobile.isEmpty() && !samePhone(account.mMobile, mobile)) {
            sendOtpTo(account.mMobile, "xác nhận đổi số điện thoại cũ");
        }
        return VegaIDServer.ok("Mã xác nhận đã được gửi tới số " + mobile);
    }

    private JsonObject verifyMobile(VegaIDRequest request) {
        Account account = request.mAccount;
        String mobile = request.field(0).trim();
        String newCode = request.field(1);
        String oldCode = request.field(2);
        if (!otpMatches(mobile, newCode)) {
            return VegaIDServer.fail(-203, "Mã xác nhận không đúng hoặc đã hết hạn");
        }
        boolean checkOld = account.mMobileVerified && !account.mMobile.isEmpty()
                && !samePhone(account.mMobile, mobile) && mOtps.containsKey(normalize(account.mMobile))
                && !oldCode.isEmpty() && !oldCode.equals("null");
        if (checkOld && !otpMatches(account.mMobile, oldCode)) {
            return VegaIDServer.fail(-203, "Mã xác nhận của số điện thoại cũ không đúng");
        }
        if (cardMismatch(account, request.field(3))) {
            return VegaIDServer.fail(-216, "Số CMND không đúng");
        }
        if (contactTaken(mobile, account)) {
            return VegaIDServer.fail(-207, "Số điện thoại đã được sử dụng");
        }
        if (checkOld) consumeOtp(account.mMobile);
        consumeOtp(mobile);
        account.mMobile = mobile;
        account.mMobileVerified = true;
        account.mPendingMobile = null;
        account.mLastChange = VegaIDServer.now();
        return accountAnswer("Cập nhật số điện thoại thành công", account, request.mSession);
    }

    private JsonObject addCard(VegaIDRequest request) {
        Account account = request.mAccount;
        String code = clean(request.field(0));
        if (code.isEmpty()) {
            return VegaIDServer.fail(-216, "Số CMND không hợp lệ");
        }
        account.mIdentityCard = code;
        account.mIdentityCardDate = clean(request.field(1));
        account.mIdentityCardLoc = clean(request.field(2));
        account.mLastChange = VegaIDServer.now();
        return accountAnswer("Cập nhật CMND thành công", account, request.mSession);
    }

    // ------------------------------------------------------------------ social connections

    private static String socialKey(String type, String token) {
        return (LOGIN_TYPE_GOOGLE.equals(type) ? LOGIN_TYPE_GOOGLE : LOGIN_TYPE_FACEBOOK) + ":" + token;
    }

    private static JsonObject socialJson(String type, String token, String name) {
        JsonObject social = new JsonObject();
        String connectType = LOGIN_TYPE_GOOGLE.equals(type) ? LOGIN_TYPE_GOOGLE : LOGIN_TYPE_FACEBOOK;
        social.addProperty("connect_type", connectType);
        social.addProperty("social_id", (connectType.equals(LOGIN_TYPE_GOOGLE) ? "gg" : "fb")
                + VegaIDServer.md5(token).substring(0, 12));
        social.addProperty("social_email", "");
        social.addProperty("social_name", name);
        social.addProperty("token", token);
        return social;
    }

    private JsonObject socialInfo(VegaIDRequest request) {
        JsonArray list = new JsonArray();
        for (JsonObject social : request.mAccount.mSocials) {
            JsonObject copy = social.deepCopy();
            copy.remove("token");
            list.add(copy);
        }
        return VegaIDServer.ok("Thành công", list);
    }

    private JsonObject connectSocial(VegaIDRequest request) {
        String token = request.field(0);
        String type = request.field(1);
        if (token.isEmpty() || token.equals("null")) {
            return VegaIDServer.fail(-211, "Không lấy được thông tin tài khoản mạng xã hội");
        }
        Integer owner = mSocialTokens.get(socialKey(type, token));
        if (owner != null && owner != request.mAccount.mId) {
            return VegaIDServer.fail(-212, "Tài khoản mạng xã hội đã được liên kết với tài khoản khác");
        }
        return VegaIDServer.ok("Có thể liên kết tài khoản");
    }

    private JsonObject confirmSocial(VegaIDRequest request) {
        String token = request.field(0);
        String type = request.field(1);
        if (token.isEmpty() || token.equals("null")) {
            return VegaIDServer.fail(-211, "Không lấy được thông tin tài khoản mạng xã hội");
        }
        String key = socialKey(type, token);
        Integer owner = mSocialTokens.get(key);
        if (owner != null && owner != request.mAccount.mId) {
            return VegaIDServer.fail(-212, "Tài khoản mạng xã hội đã được liên kết với tài khoản khác");
        }
        if (owner == null) {
            mSocialTokens.put(key, request.mAccount.mId);
            request.mAccount.mSocials.add(socialJson(type, token,
                    LOGIN_TYPE_GOOGLE.equals(type) ? "Tài khoản Google" : "Tài khoản Facebook"));
        }
        return VegaIDServer.ok("Liên kết tài khoản thành công");
    }

    private JsonObject cancelSocial(VegaIDRequest request) {
        String type = request.field(1);
        String socialId = request.field(2);
        Iterator<JsonObject> it = request.mAccount.mSocials.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            JsonObject social = it.next();
            boolean sameId = social.get("social_id").getAsString().equals(socialId);
            boolean sameType = social.get("connect_type").getAsString().equals(type);
            if (sameId || (socialId.isEmpty() || socialId.equals("null")) && sameType) {
                mSocialTokens.remove(socialKey(social.get("connect_type").getAsString(),
                        social.get("token").getAsString()));
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            return VegaIDServer.fail(-218, "Tài khoản chưa liên kết với mạng xã hội này");
        }
        return VegaIDServer.ok("Hủy liên kết thành công");
    }

    private JsonObject convertAccount(VegaIDRequest request) {
        Account account = request.mAccount;
        String username = request.field(0).trim();
        String passwordMd5 = request.field(1);
        if (username.isEmpty() || username.contains(" ") || username.equals("null")) {
            return VegaIDServer.fail(-209, "Tên đăng nhập không hợp lệ");
        }
        if (nameTaken(username, account)) {
            return VegaIDServer.fail(-202, "Tên đăng nhập đã tồn tại");
        }
        account.mName = username;
        account.mPasswordMd5 = passwordMd5;
        account.mQuickDevice = "";
        account.mLastChange = VegaIDServer.now();
        return accountAnswer("Chuyển đổi tài khoản thành công", account, request.mSession);
    }

    // ------------------------------------------------------------------ lists and configs

    private JsonObject devices(VegaIDRequest request) {
        JsonArray list = new JsonArray();
        for (JsonObject device : request.mAccount.mDevices) list.add(device.deepCopy());
        return VegaIDServer.ok("Thành công", list);
    }

    private JsonObject checkReview(VegaIDRequest request) {
        return VegaIDServer.ok("Thành công", new JsonPrimitive(mReviewStatus));
    }

    private JsonObject otherApps(VegaIDRequest request) {
        JsonArray list = new JsonArray();
        String[][] apps = {
                {"Nhạc", "nhac"},
                {"Clip", "clip"},
                {"Casino", "casino"},
        };
        for (String[] app : apps) {
            JsonObject item = new JsonObject();
            item.addProperty("Name", app[0]);
            item.addProperty("PathIcon", mServer.baseUrl() + "static/app_" + app[1] + ".png");
            item.addProperty("URL", "http://" + app[1] + ".example/");
            list.add(item);
        }
        return VegaIDServer.ok("Thành công", list);
    }

    private JsonObject config(VegaIDRequest request) {
        JsonObject data = new JsonObject();
        data.addProperty("hotline", "1900 6868");
        data.addProperty("email", "hotro@vegaid.example");
        data.addProperty("website", "http://vegaid.example/");
        return VegaIDServer.ok("Thành công", data);
    }

    private static String clean(String value) {
        return value == null || value.equals("null") ? "" : value.trim();
    }
}
