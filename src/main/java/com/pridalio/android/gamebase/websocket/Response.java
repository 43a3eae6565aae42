package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One text frame from the server: a "header" object
 * {transactionId, isSuccessful, resultCode, resultMessage, serverPush} beside the API's result
 * fields at the top level. The body (getJsonString, getBody, toString) is the whole frame.
 */
public class Response {
    private static final int BANNED_MEMBER_RESULT = -4010205;
    private static final int INVALID_MEMBER_RESULT = -4010204;

    private final String json;
    private final JSONObject frame;
    private final JSONObject header;

    public Response(final String json) throws JSONException {
        this.json = json;
        this.frame = new JSONObject(json);
        this.header = frame.optJSONObject("header") != null ? frame.optJSONObject("header") : new JSONObject();
    }

    public String getTransactionId() {
        return header.isNull("transactionId") ? null : header.optString("transactionId");
    }

    public boolean isServerPush() {
        return header.optBoolean("serverPush", false);
    }

    public boolean isSuccessful() {
        return header.optBoolean("isSuccessful", false);
    }

    public boolean isSuccess() {
        return isSuccessful();
    }

    public boolean isValid() {
        return isSuccessful();
    }

    public int getCode() {
        return header.optInt("resultCode", 0);
    }

    public int getStatusCode() {
        return getCode();
    }

    public String getMessage() {
        return header.optString("resultMessage", null);
    }

    public String getJsonString() {
        return json;
    }

    public String getBody() {
        return json;
    }

    @Override
    public String toString() {
        return json;
    }

    /**
     * The failure as a GamebaseException: a banned or invalid member gets its own code, any other
     * result SERVER_ERROR; the server's result is the cause, and each object or array beside the
     * header (e.g. "updateInfo", "banInfo") becomes an extra under its key.
     */
    public GamebaseException createException(final String domain, final String api) {
        final int resultCode = getCode();
        final int code = resultCode == BANNED_MEMBER_RESULT ? GamebaseError.BANNED_MEMBER
                : resultCode == INVALID_MEMBER_RESULT ? GamebaseError.INVALID_MEMBER
                : GamebaseError.SERVER_ERROR;
        GamebaseException exception = GamebaseError.newErrorWithAppendMessage(domain, code, api + ": " + getMessage(),
                new GamebaseException("server", resultCode, getMessage()));
        Iterator<String> keys = frame.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = frame.opt(key);
            if (!"header".equals(key) && (value instanceof JSONObject || value instanceof org.json.JSONArray)) {
                exception.putExtra(key, value.toString());
            }
        }
        return exception;
    }

    public GamebaseException toGamebaseException(final String domain, final String api) {
        return createException(domain, api);
    }

    public GamebaseException getErrorFrom(final String domain, final String api) {
        return createException(domain, api);
    }

    public GamebaseException toException(final String domain, final String api) {
        return createException(domain, api);
    }
}
