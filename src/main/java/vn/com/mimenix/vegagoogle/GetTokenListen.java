package vn.com.mimenix.vegagoogle;

/**
 * Answer of GooglePlusGetToken.getToken, always on the main thread.
 */
public interface GetTokenListen {
    /** token: the Google OAuth token the SDK's social login sends (login type "8"). */
    void onGetTokenSuccess(String token);

    /** No Google account was chosen. */
    void onCancelGetToken();

    /** The token could not be had. */
    void onGetTokenFail();
}
