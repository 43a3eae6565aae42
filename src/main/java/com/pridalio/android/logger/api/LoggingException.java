package com.pridalio.android.logger.api;

/**
 * A log request that failed; the code is one of the client-side codes in {@link LogResult}.
 */
public class LoggingException extends Exception {

    private final int code;

    public LoggingException(int code, String message) {
        super(message);
        this.code = code;
    }

    public LoggingException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
