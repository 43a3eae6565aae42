package com.pridalio.android.push.error;

import org.json.JSONObject;

/**
 * The error the push server reports in a response header: its code and message.
 */
public class PushErrorInfo {
    private final int code;
    private final String originalMessage;
    private final Throwable cause;

    public PushErrorInfo(int code, String originalMessage, Throwable cause) {
        this.code = code;
        this.originalMessage = originalMessage;
        this.cause = cause;
    }

    /**
     * Reads {"resultCode": 40401, "resultMessage": "..."}.
     */
    public static PushErrorInfo from(JSONObject header) {
        return new PushErrorInfo(header.optInt("resultCode"), header.optString("resultMessage"), null);
    }

    public int getCode() {
        return code;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    public Throwable getCause() {
        return cause;
    }
}
