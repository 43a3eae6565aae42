package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;

/**
 * The answer to one request: a response, or a transport exception with a null response.
 */
public interface ResponseCallback {
    void onResponse(GamebaseSocket socket, Response response, GamebaseException exception);
}
