package com.pridalio.android.gamebase.auth.logout;

import com.pridalio.android.gamebase.GamebaseWebSocket;

/**
 * LogoutClient over the gateway socket. The request is written by the auth issue.
 */
public class LogoutClientImpl implements LogoutClient {
    public LogoutClientImpl(final GamebaseWebSocket webSocket, final String serverApiVersion, final String appId) {
    }

    @Override
    public void logout(final String userId, final String accessToken, final LogoutCallback callback) {
    }
}
