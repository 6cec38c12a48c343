/*
 * Stand-in for the VegaID account and billing server (the "id" service at base_url_vegaid and
 * the "billing" service at base_url_billing), plus the hosts the SDK names directly: the notice
 * service, the geo lookup and its token service, and the Nhac oauth host. Those last ones are
 * reached through the JVM http proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18088),
 * so their requests arrive here with an absolute URI and are routed by host and path.
 *
 * Plain Java on com.sun.net.httpserver, everything kept in memory. Every answer is
 * {"error": n, "code": n, "message": "...", "data": ...} with error 0 on success. "data" is
 * decrypted with the client secret the way VegaUtil.tripleDesEncrypt encrypts it and "sign" is
 * checked. Billing never takes money: every charge is answered "not paid" (ATM, Visa and e-wallet
 * charges by a bank page, billing/bankpage, that sends the payment web view back unpaid).
 *
 * Tests use: start() / start(port), stop(), lastOtp(phoneOrEmailOrUser),
 * expireAccessToken(accessToken), expireRefreshToken(refreshToken), and optionally
 * setCountryCode(code), setNotice(...) and setReviewStatus(status).
 */
package vn.com.mimenix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VegaIDServer {

    public static final int DEFAULT_PORT = 18088;

    static final String CLIENT_KEY = "casino_client";
    static final String CLIENT_SECRET = "casino_secret_2026";

    /** request_time as billing/gettime answers it (VegaIDGetTime hands it on unparsed). */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    static final String HOST_NOTICE = "m-ext.notice-service.example";
    static final String HOST_GEO = "geo-lookup.example";
    static final String HOST_TOKEN = "token-service.example";
    static final String HOST_NHAC = "id.sandbox.example";

    /** A 1x1 PNG, served for recharge-type icons and other-app icons. */
    static final byte[] ICON_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private static final int MAX_SALTS = 500;
    private static final Map<Integer, VegaIDServer> sRunning = new HashMap<>();

    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final int mPort;
    private final Object mLock = new Object();
    private final SecureRandom mRandom = new SecureRandom();
    private final Deque<String> mSalts = new ArrayDeque<>();
    private final List<String> mLocalIps;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final Map<String, String> mGeoTokens = new HashMap<>();

    final VegaIDAccountService mAccounts;
    final VegaIDBillingService mBilling;

    private String mCountryCode = "VN";
    private String mNoticeMessage = "Hệ thống đang bảo trì, vui lòng quay lại sau.";
    private long mNoticeFrom = System.currentTimeMillis() / 1000 - 7200;
    private long mNoticeTo = System.currentTimeMillis() / 1000 - 3600;

    interface Handler {
        JsonObject handle(VegaIDRequest request);
    }

    /** How a route reads the access token. */
    enum Auth { NONE, OPTIONAL, REQUIRED }

    static final class Route {
        final boolean mEncrypted;
        final boolean mSigned;
        final Auth mAuth;
        final Handler mHandler;

        Route(boolean encrypted, boolean signed, Auth auth, Handler handler) {
            mEncrypted = encrypted;
            mSigned = signed;
            mAuth = auth;
            mHandler = handler;
        }
    }

    private VegaIDServer(int port) throws IOException {
        mPort = port;
        mLocalIps = findLocalIps();
        mAccounts = new VegaIDAccountService(this);
        mBilling = new VegaIDBillingService(this);
        mAccounts.addRoutes();
        mBilling.addRoutes();
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "VegaIDServer-" + port);
            thread.setDaemon(true);
            return thread;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::handle);
    }

    public static VegaIDServer start() {
        return start(DEFAULT_PORT);
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running there. */
    public static VegaIDServer start(int port) {
        synchronized (sRunning) {
            VegaIDServer running = sRunning.get(port);
            if (running != null) return running;
            try {
                VegaIDServer server = new VegaIDServer(port);
                // started from a daemon thread, the server's dispatcher thread is a daemon too,
                // so a running server never keeps the app or test JVM from ending
                Thread starter = new Thread(server.mHttp::start, "VegaIDServer-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                sRunning.put(port, server);
                log("listening on http://127.0.0.1:" + port + "/ (id/, billing/)");
                return server;
            } catch (IOException e) {
                throw new IllegalStateException("VegaIDServer cannot listen on 127.0.0.1:" + port, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("VegaIDServer start interrupted", e);
            }
        }
    }

    public void stop() {
        synchronized (sRunning) {
            if (sRunning.get(mPort) == this) sRunning.remove(mPort);
        }
        mHttp.stop(0);
        mExecutor.shutdownNow();
        log("stopped");
    }

    public int getPort() {
        return mPort;
    }

    /** The last OTP "sent" to this phone number, email or account name, or null if none. */
    public String lastOtp(String phoneOrEmailOrUser) {
        synchronized (mLock) {
            return mAccounts.lastOtp(phoneOrEmailOrUser);
        }
    }

    /** Makes an account as a register would, for a test or a try to log in with. */
    public void addAccount(String name, String password) {
        synchronized (mLock) {
            mAccounts.addAccount(name, password);
        }
    }

    /** As addAccount, with a verified phone number or email that OTPs (forgot password...) go to. */
    public void addAccount(String name, String password, String phoneOrEmail) {
        synchronized (mLock) {
            mAccounts.addAccount(name, password, phoneOrEmail);
        }
    }

    /** From now on this access token answers -103 (expired); its refresh token still works. */
    public void expireAccessToken(String accessToken) {
        synchronized (mLock) {
            mAccounts.expireAccessToken(accessToken);
        }
    }

    /** From now on this refresh token is refused (-214), as when the session has run out. */
    public void expireRefreshToken(String refreshToken) {
        synchronized (mLock) {
            mAccounts.expireRefreshToken(refreshToken);
        }
    }

    /** The review status that checkReview answers (0 unless a test sets another one). */
    public void setReviewStatus(int status) {
        synchronized (mLock) {
            mAccounts.mReviewStatus = status;
        }
    }

    /** The country the geo lookup answers ("VN" unless a test sets another one). */
    public void setCountryCode(String countryCode) {
        synchronized (mLock) {
            mCountryCode = countryCode;
        }
    }

    /** The game notice and its window in epoch seconds (by default the window is over). */
    public void setNotice(String message, long fromSeconds, long toSeconds) {
        synchronized (mLock) {
            mNoticeMessage = message;
            mNoticeFrom = fromSeconds;
            mNoticeTo = toSeconds;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routes and requests

    void route(String path, boolean encrypted, boolean signed, Auth auth, Handler handler) {
        mRoutes.put(path.toLowerCase(Locale.ROOT), new Route(encrypted, signed, auth, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
            }
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            String path = uri.getRawPath() == null ? "/" : VegaIDRequest.urlDecode(uri.getRawPath());

            Map<String, String> params = VegaIDRequest.newParams();
            VegaIDRequest.parseForm(uri.getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                VegaIDRequest.parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new HashMap<>();
            Headers requestHeaders = exchange.getRequestHeaders();
            for (String name : requestHeaders.keySet()) {
                headers.put(name.toLowerCase(Locale.ROOT), requestHeaders.getFirst(name));
            }
            String remote = exchange.getRemoteAddress() == null ? null
                    : exchange.getRemoteAddress().getAddress().getHostAddress();
            VegaIDRequest request = new VegaIDRequest(exchange.getRequestMethod(), host, path, remote,
                    params, headers);

            if (path.startsWith("/static/") || path.contains("/avatar/")) {
                byte[] image = path.contains("/avatar/") ? mAccounts.avatarBytes(path) : ICON_PNG;
                if (image == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    boolean jpeg = image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
                    send(exchange, 200, jpeg ? "image/jpeg" : "image/png", image);
                }
                return;
            }
            if (path.endsWith("/bankpage")) {
                // the bank's payment page: it sends the payment web view back to the app's result url
                String location;
                synchronized (mLock) {
                    location = mBilling.bankPage(request.param("order"));
                }
                log(request.mMethod + " " + path + " -> " + location);
                exchange.getResponseHeaders().set("Location", location);
                send(exchange, 302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8));
                return;
            }

            JsonObject answer;
            int status = 200;
            synchronized (mLock) {
                if (host.equals(HOST_TOKEN)) {
                    answer = tokenService(request);
                } else if (host.equals(HOST_GEO)) {
                    answer = geoLookup(request);
                    if (answer == null) {
                        status = 401;
                        answer = fail(-401, "Token không hợp lệ");
                    }
                } else if (host.equals(HOST_NOTICE)) {
                    answer = notice();
                } else {
                    answer = dispatch(request);
                }
            }
            log(request.mMethod + " " + (host.isEmpty() || host.equals("127.0.0.1") || host.equals("localhost")
                    ? "" : host) + path + " -> "
                    + (answer.has("error") ? answer.get("error").getAsString() : "ok"));
            send(exchange, status, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    fail(-500, "Lỗi máy chủ: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject dispatch(VegaIDRequest request) {
        String path = request.mPath;
        while (path.startsWith("/")) path = path.substring(1);
        for (String prefix : new String[] {"id/", "billing/", "oauth/"}) {
            if (path.startsWith(prefix) && !mRoutes.containsKey(path.toLowerCase(Locale.ROOT))) {
                path = path.substring(prefix.length());
                break;
            }
        }
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String key = path.toLowerCase(Locale.ROOT);
        Route route = mRoutes.get(key);
        if (route == null && key.startsWith("billing/")) {
            route = mRoutes.get(key.substring("billing/".length()));
        }
        if (route == null) {
            return fail(-404, "Không tìm thấy chức năng " + path);
        }

        // a refused quick register other than -668 makes the client try a device login, whose
        // refusal makes it register again: -668 ends that loop
        boolean quickRegister = key.equals("quickregister");
        if (route.mSigned || route.mEncrypted) {
            if (!CLIENT_KEY.equals(request.param("client_key"))) {
                return fail(quickRegister ? -668 : -3, "Ứng dụng không hợp lệ (client_key)");
            }
        }
        if (request.hasParam("data") || route.mEncrypted) {
            boolean decrypted = request.decryptData(route.mEncrypted);
            if (route.mEncrypted && !decrypted) {
                return fail(quickRegister ? -668 : -4, "Dữ liệu gửi lên không hợp lệ");
            }
        }
        if (route.mSigned && !request.checkSign(salts(), mLocalIps)) {
            return fail(quickRegister ? -668 : -2, "Chữ ký không hợp lệ, vui lòng thử lại");
        }
        if (route.mAuth != Auth.NONE) {
            JsonObject refused = mAccounts.readAccessToken(request, route.mAuth == Auth.REQUIRED);
            if (refused != null) return refused;
        }
        return route.mHandler.handle(request);
    }

    // ------------------------------------------------------------------ hard-coded hosts

    private JsonObject tokenService(VegaIDRequest request) {
        String token = randomToken(24);
        mGeoTokens.put(token, request.param("username"));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 3600);
        return answer;
    }

    private JsonObject geoLookup(VegaIDRequest request) {
        String authorization = request.mHeaders.get("authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("(?i)^Bearer\\s+", "").trim();
        if (!mGeoTokens.containsKey(token)) return null;
        JsonObject data = new JsonObject();
        data.addProperty("ip", mLocalIps.isEmpty() ? "127.0.0.1" : mLocalIps.get(0));
        data.addProperty("country_code", mCountryCode);
        data.addProperty("country_name", "VN".equals(mCountryCode) ? "Việt Nam" : mCountryCode);
        return ok("Thành công", data);
    }

    private JsonObject notice() {
        JsonObject answer = new JsonObject();
        answer.addProperty("from", new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(mNoticeFrom * 1000)));
        answer.addProperty("fts", String.valueOf(mNoticeFrom));
        answer.addProperty("to", new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(mNoticeTo * 1000)));
        answer.addProperty("tts", String.valueOf(mNoticeTo));
        answer.addProperty("msg", mNoticeMessage);
        return answer;
    }

    // ------------------------------------------------------------------ shared helpers

    static JsonObject ok(String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 0);
        answer.addProperty("code", 0);
        answer.addProperty("message", message);
        answer.add("data", data == null ? JsonNull.INSTANCE : data);
        return answer;
    }

    static JsonObject ok(String message) {
        return ok(message, new JsonPrimitive(message));
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("data", "");
        return answer;
    }

    String newSalt() {
        String salt = randomToken(16);
        mSalts.addFirst(salt);
        while (mSalts.size() > MAX_SALTS) mSalts.removeLast();
        return salt;
    }

    private List<String> salts() {
        return new ArrayList<>(mSalts);
    }

    String randomToken(int bytes) {
        byte[] buffer = new byte[bytes];
        mRandom.nextBytes(buffer);
        StringBuilder text = new StringBuilder();
        for (byte b : buffer) text.append(String.format("%02x", b & 0xff));
        return text.toString();
    }

    String randomDigits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) text.append(mRandom.nextInt(10));
        return text.toString();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + mPort + "/";
    }

    static String now() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    static void log(String line) {
        System.out.println("[VegaIDServer] " + line);
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, as VegaUtil.MD5. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses VegaUtil.tripleDesEncrypt: key = MD5 bytes of the secret plus their first 8 bytes,
     * DESede/ECB/PKCS5Padding, Base64 text. Returns null when the text does not decrypt.
     */
    static String tripleDesDecrypt(String secret, String base64) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
            byte[] key = Arrays.copyOf(hash, 24);
            System.arraycopy(hash, 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            String clean = base64.replace(' ', '+').replaceAll("\\s", "");
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(clean));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> findLocalIps() {
        List<String> ips = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            ips.add(address.getHostAddress());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // no interfaces to read: the client then signs with 127.0.0.1
        }
        ips.add("127.0.0.1");
        return ips;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
