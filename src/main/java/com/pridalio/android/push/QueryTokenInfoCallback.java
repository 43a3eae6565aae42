package com.pridalio.android.push;

/**
 * Receives the server's information on the registered token.
 */
public interface QueryTokenInfoCallback {
    void onQuery(PushResult result, TokenInfo tokenInfo);
}
