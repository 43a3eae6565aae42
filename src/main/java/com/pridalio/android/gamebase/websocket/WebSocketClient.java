/*
 * Runs a request and response protocol over one GamebaseSocket. Each outgoing JSON message carries
 * a transaction ID, and its callback waits in pendingRequests under that ID. The socket listener
 * matches incoming replies back to that callback, or hands server pushes to GamebaseWebSocket.
 * Sending goes through connect first. All connect work runs on one single-thread executor, guarded
 * by a one-permit semaphore, so only one connection attempt is in flight at a time. The permit
 * comes back when onConnected or onError completes the stored pendingConnectCallback. A disconnect
 * or error fails every pending request with a GamebaseException.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.socket.ConnectCallback;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    private static final String LOG_TAG = "WebSocketClient";
    private static final String DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient";

    public final static class Builder {
        String uri;
        GamebaseSocket socket;

        public Builder setSocket(final GamebaseSocket socket) {
            this.socket = socket;
            return this;
        }

        public Builder setUri(final String uri) {
            this.uri = uri;
            return this;
        }

        /**
         * When no socket was set, the OkHttp implementation is used; uri is passed on as given.
         */
        public WebSocketClient build() {
            if (socket == null) {
                socket = new OkHttpWebSocket();
            }

            return new WebSocketClient(uri, socket);
        }
    }

    private final String uri;
    private final GamebaseSocket socket;

    private final GamebaseSocket.SocketListener socketListener = new SocketEventListener();
    /**
     * One thread runs both the send tasks and the connect tasks they post, in the order they are
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * <p>
     *     전송한 요청 메시지의 callback 메소드를 보관하는 곳.
     * </p>
     * <p>
     *     -  key: 요청 메시지에 셋팅되는 TransId 값
     * </p>
     * <p>
     *     -  value: 전송되는 메시지의 응답을 받을 callback 메소드
     * </p>
     */
    private final Map<String, ResponseCallback> pendingRequests = new ConcurrentHashMap<>();
    /**
     * One permit, taken at the start of each connect task. It is released once the attempt
     * resolves, or right away when the socket is already connected.
     */
    private final Semaphore connectLock = new Semaphore(1);
    /**
     * Guards pendingConnectCallback and every call this class makes into the socket.
     */
    private final Object stateLock = new Object();
    /**
     * Set under stateLock by the connect task and cleared by the first onConnected or onError.
     * Those two are the only places that release connectLock for an attempt that started
     * connecting.
     */
    private ConnectCallback pendingConnectCallback;

    private class SocketEventListener implements GamebaseSocket.SocketListener {
        private void handleResponse(final GamebaseSocket socket, final Response response) {
            String transId = response.getTransactionId();
            // A reply that is not a push but has no ID cannot be matched, so it is logged and
            // dropped.
            if (transId == null) {
                Logger.e(LOG_TAG, "The TransactionId is null, but it is not server push.");
                return;
            }

            if (!pendingRequests.containsKey(transId)) {
                Logger.e(LOG_TAG, "The TransactionId is " + transId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            // remove both takes the callback and makes sure it is answered only once. The null
            // check covers a removal by another thread between containsKey and here.
            ResponseCallback callback = pendingRequests.remove(transId);
            if (callback != null) {
                callback.onResponse(socket, response, null);
            }
        }

        private void handlePush(final GamebaseSocket socket, final Response response) {
            GamebaseWebSocket.getInstance().dispatchPush(response);
        }

        @Override
        public void onConnected(final GamebaseSocket socket) {
            Logger.d(LOG_TAG, "[" + socket.getSocketName() + "] onConnected");

            synchronized (stateLock) {
                if (pendingConnectCallback != null) {
                    // The callback runs while stateLock is held, and the permit is released only
                    // after it returns.
                    pendingConnectCallback.onResult(socket, null);

                    pendingConnectCallback = null;

                    connectLock.release();
                }
            }
        }

        @Override
        public void onDisconnected(final GamebaseSocket socket, final int code, final String reason) {
            Logger.d(LOG_TAG, "[" + socket.getSocketName() + "] onDisconnected(" + code + ") reason: " + reason);

            // A close fails every waiting request, with the close code and reason in the error
            // message.
            notifyDisconnectedAllRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onError(final GamebaseSocket socket, final Exception error) {
            if (error != null) {
                Logger.e(LOG_TAG, "WebSocket Error is occured.(message: " + error.getMessage() + ")");
            }

            synchronized (stateLock) {
                if (pendingConnectCallback != null) {
                    // A failure during connecting first fails the waiting connect with the mapped
                    // error, then fails the pending requests as well.
                    pendingConnectCallback.onResult(socket, createError(DOMAIN, error));

                    pendingConnectCallback = null;

                    connectLock.release();
                }
            }

            notifyDisconnectedAllRequests(error);
        }

        @Override
        public void onMessage(final GamebaseSocket socket, final String text) {
            Logger.d(LOG_TAG, "[" + socket.getSocketName() + "] onMessage(" + text + ")");

            try {
                // Text that is not valid JSON throws here and is only printed, so no callback
                // hears about it.
                Response response = new Response(text);
                if (response.isServerPush()) {
                    handlePush(socket, response);
                } else {
                    handleResponse(socket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private WebSocketClient(final String uri, final GamebaseSocket socket) {
        this.uri = uri;
        this.socket = socket;

        // From here on, every event of the socket arrives at this client's listener.
        socket.setListener(socketListener);
    }

    private void notifyDisconnectedAllRequests(final Exception error) {
        Logger.d(LOG_TAG, "notifyDisconnectedAllRequests: " + pendingRequests.size());

        // Each key is removed before its callback runs, and ConcurrentHashMap allows removal
        // during this iteration. A null from remove means another path already answered that
        // request.
        for (String key : pendingRequests.keySet()) {
            ResponseCallback callback = pendingRequests.remove(key);
            if (callback != null) {
                callback.onResponse(socket, null, createError(DOMAIN, error));
            }
        }
    }

    private static GamebaseException createError(final String domain, final Exception error) {
        GamebaseException gamebaseException;
        // Timeouts map to error code 101. Every other cause maps to 110, including a null error,
        // since instanceof is false for null.
        if (error instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(domain, 101, error);

        } else {
            gamebaseException = GamebaseError.newError(domain, 110, error);
        }

        // Each error is stamped with the current time in milliseconds, as a string extra named
        // trackingTime.
        gamebaseException.putExtra("trackingTime", "" + System.currentTimeMillis());

        return gamebaseException;
    }

    public void disconnect() {
        Logger.d(LOG_TAG, "disconnect()");

        synchronized (stateLock) {
            // Taking stateLock keeps the close from interleaving with a connect or send on the
            // same socket. Pending requests are failed later, when onDisconnected arrives.
            socket.disconnect();
        }
    }

    public void connect(final ConnectCallback callback) {
        Logger.d(LOG_TAG, "connect(" + uri + ")");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks the executor's only thread until the previous attempt frees the
                    // permit, so every later task waits behind it.
                    connectLock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // An open socket answers at once and returns the permit here, because no socket
                // event will do it.
                if (isConnected()) {
                    Logger.d(LOG_TAG, "[" + socket.getSocketName() + "] The socket is already connected.");
                    if (callback != null){
                        callback.onResult(socket, null);
                    }

                    connectLock.release();
                    return;
                }

                synchronized (stateLock) {
                    // A no-op callback is stored when none is given, so the listener still finds a
                    // non-null callback and releases the permit.
                    pendingConnectCallback = callback != null ? callback : new ConnectCallback() {
                        @Override
                        public void onResult(final GamebaseSocket socket, final GamebaseException error) {
                        }
                    };
                    // The connection timeout is fixed at 5000 milliseconds. The result comes back
                    // through onConnected or onError on the socket's thread.
                    socket.connect(uri, 5000L);
                }
            }
        });
    }

    public void sendRequest(final WebSocketRequest request, final ResponseCallback callback) {
        Logger.d(LOG_TAG, "send()");

        String transId = request.getTransactionId();
        // Registered before anything is sent, so a fast reply can already be matched by its
        // transaction ID.
        pendingRequests.put(transId, callback);

        Map<String, Object> parameter = request.getParameters();
        Map<String, Object> headers = request.getHeaders();
        Map<String, Object> payload = request.getPayload();

        if (headers == null) {
            headers = new HashMap<>();
        }
        // handleResponse finds a reply's callback by the transaction ID read from the response;
        // this header is where the request carries that ID.
        headers.put("X-TCGB-Transaction-Id", transId);

        JSONObject sendData = new JSONObject();
        try {
            // putOpt skips null values, so absent fields are left out of the JSON. The payload
            // goes as a JSON string, while parameters and headers go as nested objects.
            sendData.putOpt("productId", request.getProductId());
            sendData.putOpt("apiId", request.getApiId());
            sendData.putOpt("version", request.getApiVersion());
            sendData.putOpt("appId", request.getAppId());
            sendData.putOpt("parameters", JsonUtil.toJSONObject(parameter));
            sendData.putOpt("headers", JsonUtil.toJSONObject(headers));
            sendData.putOpt("payload", JsonUtil.toJSONString(payload));

            final String message = sendData.toString();
            sendMessage(message, callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * message에는 Request 필드별 정보가 포함되어 있지 않다. raw한 형태.
     */
    public void sendMessage(final String message, final ResponseCallback callback) {
        Logger.d(LOG_TAG, "send()");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Called from the executor, connect queues its own task behind this one, so the
                // socket work happens on a later turn of the same thread.
                connect(new ConnectCallback() {
                    @Override
                    public void onResult(final GamebaseSocket socket, final GamebaseException error) {
                        if (error == null) {
                            synchronized (stateLock) {
                                // stateLock is reentrant, so this also works when the callback
                                // runs inside onConnected, which already holds the lock.
                                WebSocketClient.this.socket.send(message);
                            }
                        } else {
                            // Removed from the pending requests here, so the disconnect that
                            // follows does not answer it a second time.
                            if (callback != null && pendingRequests.values().remove(callback)) {
                                callback.onResponse(socket, null, error);
                            }
                        }
                    }
                });
            }
        });
    }

    public String getSocketName() {
        return this.socket.getSocketName();
    }

    public GamebaseSocket getSocket() {
        return socket;
    }

    public boolean isConnected() {
        synchronized (stateLock) {
            // Read under stateLock, so it waits for any connect or send that currently holds the
            // lock.
            return socket.isConnected();
        }
    }
}
