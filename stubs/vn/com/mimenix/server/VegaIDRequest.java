/*
 * Stand-in for the VegaID account and billing server: one request as the stand-in server sees it
 * (its parameters, the decrypted "data" fields and the "sign" check the real server performs).
 * Used only by VegaIDServer and its two services in this package.
 */
package vn.com.mimenix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class VegaIDRequest {

    /**
     * The sign formulas the SDK request classes use, as "|"-joined tokens:
     * K client key, D the data parameter as sent before its URL-encoding (the Base64 text),
     * S a salt this server handed out, I the client ip, T request_time, X client secret,
     * F the first field inside the encrypted data, P:name another request parameter.
     */
    private static final String[][] SIGN_FORMULAS = {
            {"K", "D", "T", "I", "X"},                      // profile, logout, refresh, change*, verify*
            {"K", "D", "I", "T", "X"},                      // billing lists, balance, history
            {"K", "D", "S", "I", "T", "X"},                 // login, register, quick*, every charge
            {"K", "D", "S", "P:quantity", "I", "T", "X"},   // rechargepackagemobileinit
            {"K", "D", "P:login_type", "T", "I", "X"},      // authorizeOpenid
            {"K", "D", "P:verify_type", "T", "I", "X"},     // VerifyChangeName
            {"K", "D", "T", "P:verify_type", "P:type", "P:isRemove", "I", "X"}, // authorize/verifyotp
            {"K", "D", "T", "P:type", "I", "X"},            // authorize/sendotp
            {"K", "F", "T", "I", "X"},                      // authorize/salt
            {"K", "D", "T", "X"},                           // regwithmobile (Nhac)
    };

    final String mMethod;
    final String mHost;
    final String mPath;
    final String mRemoteIp;
    final Map<String, String> mParams;
    final Map<String, String> mHeaders;

    /** The data parameter as the client had it before URL-encoding (Base64 text), or null. */
    String mRawData;
    /** All "|"-separated fields of the decrypted data, key and secret included; null if none. */
    String[] mFields;
    /** The account the access token names (set by the server when the route reads a token). */
    VegaIDAccountService.Account mAccount;
    VegaIDAccountService.Session mSession;

    VegaIDRequest(String method, String host, String path, String remoteIp,
                  Map<String, String> params, Map<String, String> headers) {
        mMethod = method;
        mHost = host;
        mPath = path;
        mRemoteIp = remoteIp;
        mParams = params;
        mHeaders = headers;
    }

    String param(String name) {
        String value = mParams.get(name);
        return value == null ? "" : value;
    }

    boolean hasParam(String name) {
        return mParams.containsKey(name);
    }

    /** The i-th value inside the encrypted data: after the client key, before the ip. */
    String field(int i) {
        if (mFields == null) return "";
        int index = i + 1;
        if (index >= mFields.length - 2) return "";
        return mFields[index];
    }

    /** The ip the client wrote into the encrypted data (the field before the secret). */
    String dataIp() {
        if (mFields == null || mFields.length < 3) return null;
        return mFields[mFields.length - 2];
    }

    /**
     * Decrypts the data parameter. The client URL-encodes the Base64 text once itself and the
     * form encoding may add a second layer, so a value still holding '%' is decoded again.
     * Returns false when there is no data or it does not decrypt to "key|...|secret".
     */
    boolean decryptData(boolean encrypted) {
        String value = mParams.get("data");
        if (value == null || value.isEmpty()) return false;
        mRawData = urlDecodeAgain(value);
        if (!encrypted) return true;
        String plain = VegaIDServer.tripleDesDecrypt(VegaIDServer.CLIENT_SECRET, mRawData);
        if (plain == null) return false;
        String[] fields = plain.split("\\|", -1);
        if (fields.length < 2) return false;
        if (!VegaIDServer.CLIENT_KEY.equals(fields[0])) return false;
        if (!VegaIDServer.CLIENT_SECRET.equals(fields[fields.length - 1])) return false;
        mFields = fields;
        return true;
    }

    /**
     * True when "sign" matches one of the SDK's formulas. The ip part is not checked: every ip
     * the client could have used is tried (the one in the data, this machine's, the peer's).
     */
    boolean checkSign(Collection<String> salts, Collection<String> localIps) {
        String sign = mParams.get("sign");
        if (sign == null || sign.isEmpty()) return false;
        Set<String> ips = new LinkedHashSet<>();
        if (dataIp() != null) ips.add(dataIp());
        ips.addAll(localIps);
        ips.add("127.0.0.1");
        if (mRemoteIp != null) ips.add(mRemoteIp);
        List<String> noSalt = new ArrayList<>();
        noSalt.add("");
        for (String[] formula : SIGN_FORMULAS) {
            boolean usesSalt = false;
            for (String token : formula) {
                if (token.equals("S")) usesSalt = true;
            }
            for (String salt : usesSalt ? salts : noSalt) {
                for (String ip : ips) {
                    for (String text : expand(formula, salt, ip)) {
                        if (sign.equalsIgnoreCase(VegaIDServer.md5(text))) return true;
                    }
                }
            }
        }
        return false;
    }

    /** A missing parameter was null on the client, which Java string concatenation writes "null". */
    private List<String> expand(String[] formula, String salt, String ip) {
        List<String> texts = new ArrayList<>();
        texts.add("");
        for (int i = 0; i < formula.length; i++) {
            String token = formula[i];
            List<String> values = new ArrayList<>();
            if (token.equals("K")) {
                values.add(VegaIDServer.CLIENT_KEY);
            } else if (token.equals("X")) {
                values.add(VegaIDServer.CLIENT_SECRET);
            } else if (token.equals("D")) {
                if (mRawData == null) return new ArrayList<>();
                values.add(mRawData);
            } else if (token.equals("F")) {
                if (mFields == null) return new ArrayList<>();
                values.add(field(0));
            } else if (token.equals("S")) {
                values.add(salt);
            } else if (token.equals("I")) {
                values.add(ip);
            } else if (token.equals("T")) {
                addParamValues(values, "request_time");
            } else if (token.startsWith("P:")) {
                addParamValues(values, token.substring(2));
            }
            List<String> next = new ArrayList<>();
            for (String text : texts) {
                for (String value : values) {
                    next.add(i == 0 ? value : text + "|" + value);
                }
            }
            texts = next;
        }
        return texts;
    }

    private void addParamValues(List<String> values, String name) {
        String value = mParams.get(name);
        if (value != null) {
            values.add(value);
        }
        if (value == null || value.isEmpty()) {
            values.add("");
            values.add("null");
        }
    }

    static Map<String, String> parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return into;
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) {
            try {
                JsonObject object = JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (!into.containsKey(entry.getKey())) {
                        into.put(entry.getKey(), value.isJsonNull() ? ""
                                : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
                return into;
            } catch (RuntimeException e) {
                // not JSON after all: read it as a form
            }
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : urlDecode(pair.substring(eq + 1));
            if (!into.containsKey(name)) into.put(name, value);
        }
        return into;
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<>();
    }

    static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Base64 text never holds '%', so a '%' means the client's own URL-encoding is still there. */
    static String urlDecodeAgain(String value) {
        String result = value;
        for (int i = 0; i < 2 && result.indexOf('%') >= 0; i++) {
            result = urlDecode(result);
        }
        return result;
    }
}
