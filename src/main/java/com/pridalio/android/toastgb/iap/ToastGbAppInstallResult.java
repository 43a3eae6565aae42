package com.pridalio.android.toastgb.iap;

/**
 * 이 클래스는 앱 설치 작업의 결과 값을 제공합니다.
 *
 * This class provides the result value of an app install operation.
 */
public class ToastGbAppInstallResult {
    /**
     * Only OK counts as success; ERROR, USER_CANCELED and any other code make isFailure return
     * true.
     */
    public static final int ERROR = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public final Throwable cause;
    public final int code;
    public final String message;

    /**
     * Leaves the cause null.
     */
    public ToastGbAppInstallResult(int code, String message) {
        this(code, message, null);
    }

    public ToastGbAppInstallResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * The message is fixed; the throwable is kept so getCause can return it.
     */
    public static ToastGbAppInstallResult newError(Throwable cause) {
        return new ToastGbAppInstallResult(ERROR, "Error.", cause);
    }

    /**
     * A cancellation carries no cause, so getCause returns null even though isFailure is true.
     */
    public static ToastGbAppInstallResult newUserCanceled() {
        return new ToastGbAppInstallResult(USER_CANCELED, "User Canceled.", null);
    }

    /**
     * 에러의 원인을 전달합니다. 에러가 없는 경우 {@code null} 을 제공합니다.
     *
     * Delivers the cause of the error. If there is no error, it provides {@code null}.
     *
     * @return
     *     에러의 원인. Cause of error.
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * 작업 결과 값을 전달합니다. {@link #ERROR}, {@link #OK}, {@link #USER_CANCELED} 중 하나입니다.
     *
     * Delivers operation result value. Either {@link #ERROR}, {@link #OK}, or {@link #USER_CANCELED}.
     *
     * @return
     *     작업 결과 값. Operation result value.
     */
    public int getCode() {
        return code;
    }

    /**
     * 사람이 이해할 수 있는 형태의 작업 결과 값을 전달합니다.
     *
     * Delivers operation result value in a human understandable form.
     *
     * @return
     *     작업 결과 값. Operation result value.
     */
    public String getMessage() {
        return message;
    }

    /**
     * 작업이 실패했는지를 알려줍니다.
     *
     * Tells if the operation is failed.
     *
     * @return
     *     {@code true} 실패, {@code false} 성공. {@code true} for failure, and {@code false} for success.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * 작업이 성공했는지를 알려줍니다.
     *
     * Tells if the operation is successful.
     *
     * @return
     *     {@code true} 성공, {@code false} 실패. {@code true} for success, and {@code false} for failure.
     */
    public boolean isSuccess() {
        return code == OK;
    }
}
