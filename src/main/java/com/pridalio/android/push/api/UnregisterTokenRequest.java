/*
 * Holds the push type and token for the DELETE token query. The constructor takes push type first,
 * unlike the query request.
 */
package com.pridalio.android.push.api;

/**
 * Asks the push server to release a token.
 */
public class UnregisterTokenRequest {
    private final String pushType;
    private final String token;

    public UnregisterTokenRequest(String pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }

    public String getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }
}
