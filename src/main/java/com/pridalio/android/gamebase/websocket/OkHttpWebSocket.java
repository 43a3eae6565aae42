/*
 * Adapts an OkHttp WebSocket to the GamebaseSocket interface. connect builds a client and opens
 * the socket, and the inner listener turns OkHttp callbacks into SocketListener calls. The
 * connected flag is set on open and cleared on failure or close, on OkHttp's threads, and
 * isConnected reads it from any thread. Text frames are forwarded and binary frames are dropped.
 * send and disconnect act on the socket made by the latest connect, so send needs a prior connect.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

class OkHttpWebSocket implements GamebaseSocket {
    private static final String LOG_TAG = "OkHttpWebSocket";

    private WebSocket socket;
    /**
     * volatile because OkHttp callbacks write it on their own threads while isConnected reads it
     * from others.
     */
    private volatile boolean connected;

    private SocketListener listener;

    /**
     * In OkHttp a zero timeout means no limit; nothing in this class changes these two values.
     */
    private long readTimeoutMillis = 0L;
    private long writeTimeoutMillis = 0L;

    private class OkHttpListener extends WebSocketListener {
        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            Logger.d(LOG_TAG, "onOpen(): " + webSocket);

            connected = true;
            if (listener != null) {
                listener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            Logger.d(LOG_TAG, "onFailure(" + t.getMessage() + "), response: " + response);
            t.printStackTrace();

            connected = false;
            if (listener != null) {
                // SocketListener takes an Exception, so an Error or any other Throwable is wrapped
                // in a new Exception that carries only its message.
                listener.onError(OkHttpWebSocket.this, t instanceof Exception ? (Exception) t : new Exception(t.getMessage()));
            }
        }

        @Override
        public void onClosing(final WebSocket webSocket, final int code, final String reason) {
            // Nothing changes here; connected stays true until onClosed arrives.
            Logger.d(LOG_TAG, "onClosing");
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            Logger.d(LOG_TAG, "onClosed()");

            connected = false;
            if (listener != null) {
                listener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            Logger.d(LOG_TAG, "onMessage()");

            if (listener != null) {
                listener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        @Override
        public void onMessage(final WebSocket webSocket, final ByteString bytes) {

        }
    }

    @Override
    public String getSocketName() {
        return "OkHttpWebSocket";
    }

    @Override
    public void setListener(final SocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void send(final String message) {
        Logger.d(LOG_TAG, "send()");

        // OkHttp returns false when it cannot queue the message, for example once the socket has
        // started closing. That failure reaches the listener as onError.
        if (!socket.send(message)) {
            Logger.d(LOG_TAG, "send() failed");
            if (listener != null) {
                listener.onError(OkHttpWebSocket.this, new Exception("Failed to send message."));
            }
        }
    }

    @Override
    public void connect(final String url, long connectionTimeoutMillis) {
        Logger.d(LOG_TAG, "connect()");

        // Each call builds a new client. The connection timeout comes from the caller, and the
        // read and write timeouts come from the fields.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectionTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        // Cleared before the handshake starts, so an onOpen that comes quickly is not undone.
        connected = false;
        socket = client.newWebSocket(new Request.Builder().url(url).build(), new OkHttpListener());
        // After shutdown, this client's executor takes no new tasks but finishes the ones already
        // submitted.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        Logger.d(LOG_TAG, "disconnect()");

        if (socket != null) {
            // 1000 is the WebSocket normal-closure code. connected is cleared later by onClosed or
            // onFailure, not here.
            socket.close(1000, "Goodbye!");
        }
    }
}
