/*
 * Runtime exception that carries an integer error code alongside the message it was built with.
 * Every constructor chains to the three-argument one, which prefixes the code onto the superclass
 * message but keeps the plain text for getOriginalMessage. toString renders the code, the original
 * message and the cause as indented JSON.
 */
package com.pridalio.android.push;

import com.pridalio.android.push.error.PushErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast Push와 관련한 Exception 클래스이다. 오류 코드와 원본 오류 메시지를 함께 전달한다.
 */
public class ToastPushException extends RuntimeException {
    private static final long serialVersionUID = 3729221093592825924L;

    private final int mCode;
    private final String mOriginalMessage;

    public ToastPushException(int code, String message) {
        this(code, message, null);
    }

    public ToastPushException(int code, String message, Throwable cause) {
        // For example, code 100 with message "x" gives getMessage() "100:x", while
        // getOriginalMessage() returns "x".
        super(code + ":" + message, cause);
        mCode = code;
        mOriginalMessage = message;
    }

    public ToastPushException(int code, Throwable cause) {
        // The cause must be non-null, because its message is read before chaining.
        this(code, cause.getMessage(), cause);
    }

    public ToastPushException(PushErrorInfo errorInfo) {
        this(errorInfo.getCode(), errorInfo.getOriginalMessage(), errorInfo.getCause());
    }

    /**
     * 오류 코드를 반환한다.
     *
     * @return 오류 코드
     */
    public int getCode() {
        return mCode;
    }

    /**
     * 예외를 발생시킨 원인의 원본 오류 메시지를 반환한다.
     *
     * @return 오류 메시지
     */
    public String getOriginalMessage() {
        return mOriginalMessage;
    }

    @Override
    public String toString() {
        String str;
        try {
            JSONObject json = new JSONObject();
            json
                    .put("code", mCode)
                    .put("message", getOriginalMessage())
                    .put("cause", getCause());
            str = json.toString(2);
        } catch (JSONException e) {
            // If the JSON cannot be built, this falls back to Throwable's default form, which
            // shows the code-prefixed message.
            str = super.toString();
        }
        return str;
    }
}
