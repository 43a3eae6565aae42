/*
 * Sends auth.logout over the shared gateway socket with the server API version and app id given at
 * construction. It adapts the generic auth callback to the simpler LogoutCallback.
 */
package com.pridalio.android.gamebase.auth.logout;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthResponseCallback;
import com.pridalio.android.gamebase.auth.AuthResultCallback;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * LogoutClient over the gateway socket.
 */
public class LogoutClientImpl implements LogoutClient {
    /**
     * Error domain for the logout response callback.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.logout.LogoutClientImpl";

    private final GamebaseWebSocket webSocket;
    private final String serverApiVersion;
    private final String appId;

    public LogoutClientImpl(final GamebaseWebSocket webSocket, final String serverApiVersion, final String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void logout(final String userId, final String accessToken, final LogoutCallback callback) {
        // The reply is parsed as a plain Object because the caller needs nothing from it. Both
        // branches drop that value, so LogoutCallback only learns of success or gets the
        // exception.
        webSocket.send(new LogoutRequest(userId, accessToken, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "logout", Object.class, new AuthResultCallback<Object>() {
                    @Override
                    public void onSuccess(final Object result) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail(final Object result, final GamebaseException exception) {
                        callback.onFail(exception);
                    }
                }));
    }
}
