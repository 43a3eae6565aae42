package com.pridalio.android.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ToastPush SDK의 콜백들을 통해 전달되는 결과 값이다.
 *
 * SDK 사용자가 코드에서 해당 결과 값의 성공 여부를 검사하고 적절한 처리(오류 처리 등)를 수행하기 위해
 * {@link PushResult#isSuccess()}를 이용해 성공 여부를 반환하고 {@link PushResult#getCode()}를 통해
 * 결과 코드를 전달받아 조건부로 처리할 수 있다.
 */
public class PushResult {
    private final int code;
    private final String message;
    private final Throwable cause;

    /**
     * 결과 코드와 메시지로 {@code PushResult}를 생성한다.
     *
     * @param code    결과 코드
     * @param message 결과 코드에 대한 설명
     */
    public PushResult(int code, String message) {
        this.code = code;
        this.message = message;
        this.cause = null;
    }

    /**
     * 결과 코드와 메시지, 원인으로 {@code PushResult}를 생성한다.
     *
     * @param code    결과 코드
     * @param message 결과 코드에 대한 설명
     * @param cause   이 오류가 발생한 원인
     */
    public PushResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Code 100 is what every public ToastPush entry point reports through its callback when
     * initialize has not succeeded yet.
     */
    public static PushResult newNotInitialize() {
        return new PushResult(100, "You must initialize the ToastPush by calling ToastPush.initialize(...).");
    }

    /**
     * Code 0 is the only value isSuccess accepts, so every other code is a failure.
     */
    public static PushResult newSuccess() {
        return new PushResult(0, "SUCCESS");
    }

    /**
     * Code 102 reports a null or empty user id.
     */
    public static PushResult newUserInvalid() {
        return new PushResult(102, "user id is null or empty");
    }

    /**
     * 이 오류가 발생한 원인을 반환한다. 이 오류를 발생시킨 원인이 없으면 `null`을 반환한다.
     *
     * @return 이 오류가 발생한 원인, 원인이 없으면 `null`
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * 결과 코드를 반환한다.
     *
     * @return 결과 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 결과 코드의 설명을 반환한다.
     *
     * @return 결과 코드의 설명
     */
    public String getMessage() {
        return message;
    }

    /**
     * 요청이 실패하면 `true`를 반환한다.
     *
     * @return 요청이 실패하면 `true`
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * 요청이 성공하면 `true`를 반환한다.
     *
     * @return 요청이 성공하면 `true`
     */
    public boolean isSuccess() {
        // Any nonzero code, including 100 and 102, makes isFailure return true.
        return (code == 0);
    }

    /**
     * {@code PushResult}의 읽기 쉬운 표기(Human-Readable Representation)를 반환한다.
     *
     * @return {@code PushResult}의 읽기 쉬운 표기
     */
    @Override
    public String toString() {
        // JSONObject.put drops a key whose value is null, so a result without a cause prints no
        // "cause" entry. Serialization errors fall back to Object.toString.
        String str;
        try {
            JSONObject json = new JSONObject();
            json
                    .put("isSuccess", isSuccess())
                    .put("code", code)
                    .put("message", message)
                    .put("cause", cause);
            str = json.toString(2);
        } catch (JSONException e) {
            str = super.toString();
        }
        return str;
    }
}
