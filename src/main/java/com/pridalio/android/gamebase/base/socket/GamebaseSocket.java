/*
 * Socket contract: set a listener, connect to a URL with a timeout in milliseconds, then send text
 * frames and disconnect.
 */
package com.pridalio.android.gamebase.base.socket;

/**
 * A text-frame socket that reports its events to one listener.
 */
public interface GamebaseSocket {

    interface SocketListener {
        void onConnected(GamebaseSocket socket);

        /**
         * Passes the close code and the reason text.
         */
        void onDisconnected(GamebaseSocket socket, int code, String reason);

        void onError(GamebaseSocket socket, Exception error);

        void onMessage(GamebaseSocket socket, String text);
    }

    String getSocketName();

    void setListener(SocketListener listener);

    void send(String message);

    void connect(String url, long connectionTimeoutMillis);

    boolean isConnected();

    void disconnect();
}
