/*
 * Defines the SDK's error codes and builds each GamebaseException. Every newError overload funnels
 * into newErrorWithAppendMessage. That method starts the message with the code's name from
 * getName, so a code without a case still gets a readable message.
 */
package com.pridalio.android.gamebase.base;

import android.content.Intent;

/**
 * Builds GamebaseExceptions. The message of a code is the code's name followed by any appended text.
 */
public final class GamebaseError {
    public static final int SUCCESS = 0;
    public static final int NOT_INITIALIZED = 1;
    public static final int INVALID_PARAMETER = 3;
    public static final int INVALID_MEMBER = 6;
    public static final int BANNED_MEMBER = 7;
    public static final int NOT_ACTIVATED = 32;
    public static final int SOCKET_RESPONSE_TIMEOUT = 101;
    public static final int SOCKET_ERROR = 110;
    public static final int LAUNCHING_SERVER_ERROR = 3701;
    public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;
    public static final int SERVER_ERROR = 8001;

    private GamebaseError() {
    }

    /**
     * A null exception, or one with code SUCCESS, means success.
     */
    public static boolean isSuccess(final GamebaseException exception) {
        // Lets callers test one value for both outcomes: an exception object carrying code 0 also
        // counts as success.
        return exception == null || exception.getCode() == SUCCESS;
    }

    public static GamebaseException newError(final String domain, final int code) {
        return newErrorWithAppendMessage(domain, code, null, null);
    }

    public static GamebaseException newError(final String domain, final int code, final Throwable cause) {
        return newErrorWithAppendMessage(domain, code, null, cause);
    }

    /**
     * The result Intent's extras (e.g. a provider's cancel) become string extras of the exception.
     */
    public static GamebaseException newError(final String domain, final int code, final Intent data) {
        GamebaseException exception = newError(domain, code);
        // A null Intent or a null extras bundle leaves the exception without extras.
        if (data != null && data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                // Each value is stored as its String.valueOf text, so a null value becomes "null"
                // and numbers lose their type.
                exception.putExtra(key, String.valueOf(data.getExtras().get(key)));
            }
        }
        return exception;
    }

    public static GamebaseException newErrorWithAppendMessage(final String domain, final int code, final String message) {
        return newErrorWithAppendMessage(domain, code, message, null);
    }

    public static GamebaseException newErrorWithAppendMessage(final String domain, final int code,
                                                              final String message, final Throwable cause) {
        String text = getName(code);
        if (message != null && !message.isEmpty()) {
            // A null or empty message adds nothing. Code 101 with "connect" gives
            // "SOCKET_RESPONSE_TIMEOUT (connect)"; without the message it gives just
            // "SOCKET_RESPONSE_TIMEOUT".
            text += " (" + message + ")";
        }
        return new GamebaseException(domain, code, text, cause);
    }

    private static String getName(final int code) {
        switch (code) {
            case SUCCESS: return "SUCCESS";
            case NOT_INITIALIZED: return "NOT_INITIALIZED";
            case INVALID_PARAMETER: return "INVALID_PARAMETER";
            case INVALID_MEMBER: return "INVALID_MEMBER";
            case BANNED_MEMBER: return "BANNED_MEMBER";
            case NOT_ACTIVATED: return "NOT_ACTIVATED";
            case SOCKET_RESPONSE_TIMEOUT: return "SOCKET_RESPONSE_TIMEOUT";
            case SOCKET_ERROR: return "SOCKET_ERROR";
            case LAUNCHING_SERVER_ERROR: return "LAUNCHING_SERVER_ERROR";
            case PUSH_EXTERNAL_LIBRARY_ERROR: return "PUSH_EXTERNAL_LIBRARY_ERROR";
            case SERVER_ERROR: return "SERVER_ERROR";
            // An unnamed code falls back to its number, e.g. 9999 gives "ERROR 9999".
            default: return "ERROR " + code;
        }
    }
}
