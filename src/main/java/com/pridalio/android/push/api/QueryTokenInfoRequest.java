package com.pridalio.android.push.api;

/**
 * Asks the push server what it holds for a token.
 */
public class QueryTokenInfoRequest {
    private final String token;
    private final String pushType;

    public QueryTokenInfoRequest(String token, String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }
}
