/*
 * Holds one outgoing WebSocket call: fixed API coordinates, a random transaction ID, and optional
 * headers, parameters and payload that WebSocketClient.sendRequest turns into JSON. The three maps
 * are created on the first add, so their getters return null until then. A retry counter counts
 * down toward zero for callers that resend the request.
 */
package com.pridalio.android.gamebase.websocket;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebSocketRequest {
    private final String productId;
    private final String apiId;
    private final String apiVersion;
    private final String appId;
    /**
     * A random UUID per instance. WebSocketClient uses it as the key for the reply callback and as
     * the Transaction-Id header.
     */
    private String transactionId = UUID.randomUUID().toString();
    private int retryCount;

    private Map<String, Object> headers;
    private Map<String, Object> parameters;
    private Map<String, Object> payload;

    public WebSocketRequest(
            final String productId,
            final String apiId,
            final String version,
            final String appId,
            final String accessToken,
            final int retryCount) {
        this.productId = productId;
        this.apiId = apiId;
        this.apiVersion = version;
        this.appId = appId;
        this.retryCount = retryCount;

        // TextUtils.isEmpty covers both null and the empty string, so no token header is added in
        // either case.
        if(!TextUtils.isEmpty(accessToken)){
            addHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    public void decrementRetryCount() {
        // Stops at zero. Starting from 2, two calls reach 0 and canRetry turns false; further
        // calls leave it at 0.
        if (retryCount > 0) {
            retryCount -= 1;
        }
    }

    public void addHeader(final String key, final Object value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    /**
     * API Id를 반환한다.
     * @return API Id
     */
    public String getApiId() {
        return apiId;
    }

    /**
     * parameter를 추가한다.
     * @param key parameter를 가져올 때 사용할 key
     * @param value 실제 값
     */
    final public void addParameter(final String key, final Object value) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put(key, value);
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * payload를 추가한다.
     * @param key payload를 가져올 때 사용할 key
     * @param value 실제 값
     */
    final public void addPayload(final String key, final Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        payload.put(key, value);
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean canRetry() {
        return retryCount > 0;
    }
}
