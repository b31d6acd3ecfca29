/*
 * Stand-in for com.facebook.AccessToken of the Facebook Android SDK: the token the Graph requests
 * send, kept for the process once a login granted it.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * The token is kept in memory only, unlike the SDK, which also saves it and announces the
     * change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
