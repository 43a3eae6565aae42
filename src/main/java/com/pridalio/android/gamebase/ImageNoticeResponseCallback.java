/*
 * Turns a web-socket response for image notices into a call to the static
 * ImageNoticeManager.handleResponse. It passes along the wrapped data callback so the handler can
 * report its result to the original caller.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

public final class ImageNoticeResponseCallback implements ResponseCallback {

    private final GamebaseDataCallback callback;

    public ImageNoticeResponseCallback(final GamebaseDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(final GamebaseSocket webSocket, final WebSocketResponse response, final GamebaseException error) {
        // Socket, response and error go on unchanged; none are examined here.
        ImageNoticeManager.handleResponse(callback, webSocket, response, error);
    }
}
