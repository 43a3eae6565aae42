/*
 * Holds an operation's outcome as an immutable code, message and optional cause. Success is
 * decided by the code alone, compared with IapResults.SUCCESS_CODE. Subclasses copy another result
 * through the protected constructor and add their own data.
 */
package com.pridalio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of an operation: code 0 is success. Store (billing) and IAP server codes are passed
 * on as they are; the SDK's own codes are in IapResults and IapExceptions.
 */
public class IapResult {
    private final int code;
    private final String message;
    private final Throwable cause;

    public IapResult(int code, String message) {
        this(code, message, null);
    }

    public IapResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    protected IapResult(IapResult that) {
        this(that.code, that.message, that.cause);
    }

    public static IapResult newSuccess() {
        // Returns the shared IapResults.SUCCESS instance rather than creating a new one.
        return IapResults.SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == IapResults.SUCCESS_CODE;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toJsonPrettyString() {
        try {
            // putOpt leaves out a null message or cause, so a bare result prints only its code;
            // the cause is stored as its toString text.
            return new JSONObject()
                    .put("code", code)
                    .putOpt("message", message)
                    .putOpt("cause", cause != null ? cause.toString() : null)
                    .toString(2);
        } catch (JSONException e) {
            // toString then shows "IapResult: null".
            return null;
        }
    }

    @Override
    public String toString() {
        return "IapResult: " + toJsonPrettyString();
    }
}
