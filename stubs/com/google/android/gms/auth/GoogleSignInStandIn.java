/*
 * Stand-in for Google sign-in through Google Play services (the device's signed-in Google
 * account and the OAuth token service behind GoogleAuthUtil.getToken), which cannot be had here.
 * It answers with an email-like account name and a token made on this machine:
 * "google-" + a UUID, the same token for the same account while the process runs, so the
 * SDK's social login request can find the account again.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleSignInStandIn {
    private static String sAccountName;
    private static final Map<String, String> sTokens = new HashMap<String, String>();

    private GoogleSignInStandIn() {
    }

    /** The Google account signed in on this device, e.g. "player.1a2b3c4d@example.com". */
    public static synchronized String getAccountName(Context ctx) {
        if (sAccountName == null) {
            sAccountName = "player." + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        }
        return sAccountName;
    }

    /** OAuth token for the account and scope; call it off the main thread as the real one. */
    public static synchronized String getToken(Context ctx, String accountName, String scope)
            throws IOException {
        // Unlike GoogleAuthUtil.getToken, which throws on the main thread, this checks no thread
        // and ignores scope.
        if (accountName == null || accountName.isEmpty()) {
            throw new IOException("no Google account");
        }
        String token = sTokens.get(accountName);
        if (token == null) {
            token = "google-" + UUID.randomUUID();
            sTokens.put(accountName, token);
        }
        return token;
    }
}
