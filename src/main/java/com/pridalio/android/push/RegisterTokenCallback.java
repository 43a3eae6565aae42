package com.pridalio.android.push;

/**
 * Receives the result of a token registration, on the UI thread.
 */
public interface RegisterTokenCallback {
    void onRegister(PushResult result, TokenInfo tokenInfo);
}
