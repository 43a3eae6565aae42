package com.pridalio.android.logger.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result for the Log entry.
 */
public class LogResult {

    /**
     * Successful result code.
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * I/O error from client.
     */
    public static final int CODE_IO_ERROR = 1;

    /**
     * Server error.
     */
    public static final int CODE_SERVER_ERROR = 2;

    /**
     * Parse error.
     */
    public static final int CODE_PARSE_ERROR = 9;

    /**
     * Holds either a per-entry result from the server or one of the client-side error codes above.
     * extras may be null.
     */
    private final int code;
    private final String message;
    private final Map<String, Object> extras;

    LogResult(final int code, final String message) {
        this(code, message, null);
    }

    LogResult(final int code, final String message, final Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("code", code)
                .putOpt("message", message)
                .putOpt("extras", extras != null ? new JSONObject(extras) : null)
                .toString(2);
        } catch (final JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    /**
     * Returns the extra value for the specified key.
     *
     * @param key the key.
     * @return the extra string value.
     */
    public String getExtraString(final String key) {
        // Returns null when there are no extras, the key is absent, or its value is not a String,
        // such as a number.
        if (extras == null) {
            return null;
        }
        final Object value = extras.get(key);
        if (value instanceof String) {
            return (String)value;
        }
        return null;
    }

    /**
     * Determines the log entry has been successfully processed on the server.
     *
     * @return the successful status.
     */
    public boolean isSuccess() {
        // Only code 0 counts as success. Every other code, whether from the client or the server,
        // is a failure.
        return code == CODE_SUCCESS;
    }

    /**
     * Determines the log entry has been unsuccessfully processed on the server.
     *
     * @return the failure status.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Returns the result code.
     *
     * @return the result code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the result message.
     *
     * @return the result message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the all extras.
     * This should be used to check the extra information on the response.
     *
     * @return all extra
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

}
