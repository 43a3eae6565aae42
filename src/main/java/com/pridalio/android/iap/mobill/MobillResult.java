package com.pridalio.android.iap.mobill;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MobillResult {

	private final int code;
	private final String message;
	private final Throwable cause;

	/* package */ MobillResult(int code, String message) {
		this(code, message, null);
	}

	/* package */ MobillResult(int code, String message, Throwable cause) {
		this.code = code;
		this.message = message;
		this.cause = cause;
	}

	/**
	 * 발생한 예외 결과를 반환합니다.
	 *
	 * @return 예외 사유, null 가능
	 */
	public Throwable getCause() {
		return cause;
	}

	/**
	 * 실행 결과의 상태값을 반환합니다.
	 *
	 * @return 상태값
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 실행 결과의 상태값에 대한 설명을 반환합니다.
	 *
	 * @return 상태값 설명
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 해당 결과가 실패인지를 반환합니다.
	 *
	 * @return 실패 시 true, 성공 시 false
	 */
	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * 해당 결과가 성공인지를 반환합니다.
	 *
	 * @return 성공 시 true, 실패 시 false
	 */
	public boolean isSuccess() {
		// Only code 0 is success. Any other value, including negatives, is failure regardless of
		// message or cause.
		return code == 0;
	}

	@Override
	public String toString() {
		// message and cause may be null and then print as "null".
		return "code: " + code + ", message: " + message + ", cause: " + cause;
	}
}
