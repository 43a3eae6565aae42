/*
 * Routes a web-socket response through the static GamebaseAnalytics.handleResponse, carrying the
 * wrapped callback with it so the static handler can answer the original caller.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public final class AnalyticsResponseCallback implements ResponseCallback {

    private final ResponseCallback callback;

    public AnalyticsResponseCallback(final ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(final GamebaseSocket webSocket, final WebSocketResponse response, final GamebaseException error) {
        // The socket, response and error are passed on unchanged; the static handler decides what,
        // if anything, reaches the wrapped callback.
        GamebaseAnalytics.handleResponse(callback, webSocket, response, error);
    }
}
