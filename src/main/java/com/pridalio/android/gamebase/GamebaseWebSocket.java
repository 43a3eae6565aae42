/*
 * Holds one WebSocketClient, which initialize replaces, and the executor used to resend failed
 * requests. connect and send read the client once into a local and use that one for the whole
 * call. Before initialize has run, both answer at once with a NOT_INITIALIZED error. When a send
 * gets a transport exception while the request can still retry, its retry count is lowered and it
 * is queued again on the executor; only the answer that is not retried reaches the caller's
 * callback.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.socket.ConnectCallback;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.websocket.Response;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

import java.util.concurrent.Executor;

/**
 * The SDK's one server connection. A request whose transport fails is sent again while it has
 * retries left; server pushes go to ServerPushManager.
 */
public final class GamebaseWebSocket {
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseWebSocket";
    private static final GamebaseWebSocket INSTANCE = new GamebaseWebSocket();

    private WebSocketClient client;
    private Executor executor;

    private GamebaseWebSocket() {
    }

    public static GamebaseWebSocket getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(final String url, final Executor executor) {
        // An old client that is still connected is closed before it is replaced.
        disconnect();
        this.client = new WebSocketClient.Builder().setUri(url).build();
        this.executor = executor;
    }

    public void connect(final ConnectCallback callback) {
        WebSocketClient current = client;
        if (current == null) {
            callback.onResult(null, notInitialized());
            return;
        }
        current.connect(callback);
    }

    public void send(final WebSocketRequest request, final ResponseCallback callback) {
        final WebSocketClient current = client;
        if (current == null) {
            // send accepts a null callback, so the error is reported only when there is one.
            if (callback != null) {
                callback.onResponse(null, null, notInitialized());
            }
            return;
        }
        current.sendRequest(request, new ResponseCallback() {
            @Override
            public void onResponse(final GamebaseSocket socket, final Response response, final GamebaseException exception) {
                // Only a transport exception is retried; a server answer, even a refusal, is
                // passed on as it came.
                if (exception != null && request.canRetry()) {
                    request.decrementRetryCount();
                    // The resend goes through send again, so it uses whichever client is current
                    // by then and can be retried again.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            send(request, callback);
                        }
                    });
                    return;
                }
                if (callback != null) {
                    callback.onResponse(socket, response, exception);
                }
            }
        });
    }

    public synchronized void disconnect() {
        // If there is no client, or it never connected, nothing happens.
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }

    public void dispatchPush(final Response response) {
        ServerPushManager.getInstance().dispatch(response);
    }

    /**
     * connect and send both report this error when no client has been built yet.
     */
    private static GamebaseException notInitialized() {
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED,
                "GamebaseWebSocket is not initialized.");
    }
}
