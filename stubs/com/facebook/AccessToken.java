// Stand-in for the Facebook SDK's com.facebook.AccessToken. The stand-in login makes the token on
// this machine (see com.facebook.login.LoginManager).
package com.facebook;

public final class AccessToken {

    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;

    public AccessToken(String token, String applicationId, String userId) {
        this.mToken = token;
        this.mApplicationId = applicationId;
        this.mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + mToken + " userId:" + mUserId + "}";
    }
}
