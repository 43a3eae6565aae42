package com.pridalio.android.iap.mobill;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MobillException extends Exception {

	private static final long serialVersionUID = 3909623645210498193L;
	private final MobillResult mResult;

	/* package */ MobillException(int code, String message) {
		this(new MobillResult(code, message, null));
	}

	/* package */ MobillException(int code, String message, Throwable cause) {
		this(new MobillResult(code, message, cause));
	}

	/**
	 * 특정 결과를 예외 케이스로 생성합니다.
	 *
	 * @param result 결과
	 */
	public MobillException(MobillResult result) {
		// The message has the form "code:message". For example, code 3 with message "timeout"
		// gives "3:timeout". result must be non-null, or this line throws NullPointerException.
		// Its cause becomes the exception's cause.
		super(result.getCode() + ":" + result.getMessage(), result.getCause());
		this.mResult = result;
	}

	/**
	 * 실패한 사유가 담긴 결과를 반환합니다.
	 *
	 * @return 결과
	 */
	public MobillResult getResult() {
		return mResult;
	}
}
