package com.pridalio.android.push;

/**
 * Receives the result of a token release and the token the server released, on the UI thread.
 */
public interface UnregisterTokenCallback {
    void onUnregister(PushResult result, String token);
}
