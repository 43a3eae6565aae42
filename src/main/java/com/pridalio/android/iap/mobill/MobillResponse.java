package com.pridalio.android.iap.mobill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobill 서버에 상점 요청 시, 응답 결과를 표시합니다.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
/* package */ class MobillResponse {

	private static final String HEADER = "header";
	private static final String RESULT = "result";
	private static final String TRACE_ERROR = "traceError";

	private static final String RESULT_CODE = "resultCode";
	private static final String RESULT_MESSAGE = "resultMessage";
	private static final String CODE = "code";
	private static final String MESSAGE = "message";
	private static final String IS_SUCCESSFUL = "isSuccessful";

	private final String json;
	private final JSONObject root;
	private final JSONObject header;
	private JSONObject traceError;

	/* package */ MobillResponse(String json) throws JSONException {
		this.json = json;
		this.root = new JSONObject(this.json);

		// "header" is required. getJSONObject throws JSONException if it is missing or not an
		// object, so construction fails. "result" is optional.
		this.header = root.getJSONObject(HEADER);

		// traceError is read only when "result" is an object. Otherwise it stays null and
		// hasTraceError() returns false.
		final JSONObject result = root.optJSONObject(RESULT);
		if (result != null) {
			this.traceError = result.optJSONObject(TRACE_ERROR);
		}
	}

	@Override
	public String toString() {
		return json;
	}

	/**
	 * 응답 결과의 상태코드를 반환합니다.
	 *
	 * @return 응답 결과의 상태코드
	 */
	/* package */ int getResultCode() {
		// A missing, null or non-numeric resultCode reads as 9. Because that is not 0,
		// isSuccessful() treats it as a failure.
		return header.isNull(RESULT_CODE) ? 9 : header.optInt(RESULT_CODE, 9);
	}

	/**
	 * JSON 형태의 문자열을 반환합니다.
	 *
	 * @return JSON 형태의 문자열
	 */
	public String toJsonString(int indentSpaces) {
		try {
			return root.toString(indentSpaces);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 응답 결과의 설명을 반환합니다.
	 *
	 * @return 응답 결과의 설명
	 */
	/* package */ String getResultMessage() {
		return header.isNull(RESULT_MESSAGE) ? null : header.optString(RESULT_MESSAGE, null);
	}

	/**
	 * 응답의 traceError가 포함되어 있는지 확인합니다.
	 *
	 * @return tracerError 포함 여부
	 */
	/* package */ boolean hasTraceError() {
		return traceError != null;
	}

	/**
	 * traceError의 상태코드를 반환합니다.
	 *
	 * @return traceError의 상태코드
	 */
	/* package */ int getTraceErrorCode() {
		if (traceError != null) {
			// Returns -1 when traceError exists but has no usable code. Returns 0 when there is no
			// traceError at all.
			return traceError.isNull(CODE) ? -1 : traceError.optInt(CODE, -1);
		}
		return 0;
	}

	/**
	 * traceError의 설명을 반환합니다.
	 *
	 * @return traceError의 설명
	 */
	/* package */ String getTraceErrorMessage() {
		return (traceError == null || traceError.isNull(MESSAGE)) ? null : traceError.optString(MESSAGE, null);
	}

	/**
	 * 응답 결과의 성공 여부를 반환합니다.
	 *
	 * @return 성공 시 true, 실패 시 false
	 */
	/* package */ boolean isSuccessful() {
		// Success needs both resultCode 0 and isSuccessful true. A missing isSuccessful counts as
		// false.
		return (getResultCode() == 0) && header.optBoolean(IS_SUCCESSFUL);
	}

	/**
	 * 응답 결과의 실패 여부를 반환합니다.
	 *
	 * @return 실패 시 true, 성공 시 false
	 */
	/* package */ boolean isFailure() {
		return !isSuccessful();
	}

	public JSONObject getRoot() {
		return root;
	}
}
