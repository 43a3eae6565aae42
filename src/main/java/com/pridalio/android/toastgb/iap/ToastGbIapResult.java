/*
 * Holds a result code, a message and an optional cause. Every nonzero code counts as failure, so
 * isFailure is simply the negation of isSuccess.
 */
package com.pridalio.android.toastgb.iap;

/**
 * <p>
 * 인앱 결제 작업의 결과를 저장하기 위한 클래스이다. 코드 0이 성공이다.
 * </p>
 */
public class ToastGbIapResult {
    public static final int SUCCESS = 0;
    public static final int INVALID_PARAMETER = 1010;
    public static final int NOT_SUPPORTED_MODULE = 1011;

    private final int code;
    private final String message;
    private final Throwable cause;

    public ToastGbIapResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * The factories fill in the code and message and leave the cause null.
     */
    public static ToastGbIapResult newInvalidParameter(String message) {
        return new ToastGbIapResult(INVALID_PARAMETER, message, null);
    }

    /**
     * The message is fixed and does not name the request that was refused.
     */
    public static ToastGbIapResult newNotSupportedModuleError() {
        return new ToastGbIapResult(NOT_SUPPORTED_MODULE, "The store module does not support this request.", null);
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
        return code == SUCCESS;
    }

    /**
     * True for any nonzero code, negative values included.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The cause is left out; a result built with newInvalidParameter("bad id") prints as
        // ToastGbIapResult(1010, bad id).
        return "ToastGbIapResult(" + code + ", " + message + ")";
    }
}
