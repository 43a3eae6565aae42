package com.pridalio.android.push;

/**
 * Receives the token that a push provider gave, or the provider's failure.
 */
public interface RequestTokenCallback {
    void onReceive(PushResult result, String token);
}
