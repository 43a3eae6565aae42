package com.pridalio.android.unity.logger.actions;

import android.text.TextUtils;

import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.util.Json;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ExceptionアクションSubscriber.
 * 
 */
public class ExceptionLoggerAction extends UnityAction {

    private static final String TAG = ExceptionLoggerAction.class.getSimpleName();

    private static final String LEVEL_KEY = "logLevel";
    private static final String LOG_TYPE_KEY = "logType";
    private static final String MESSAGE_KEY = "message";
    private static final String DUMP_DATA_KEY = "dmpData";
    private static final String USER_FIELDS_KEY = "userFields";

    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/exception");

    /**
     * JSONオブジェクトを指定したレベルのインデントで文字列に変換します
     * @param json JSONオブジェクト
     * @param indentSpaces インデント数
     * @return 成功するとJSONオブジェクトのtoString結果。それ以外はJSONObject::toString結果
     */
    private String jsonToString(JSONObject json, int indentSpaces) {
        // Tries indented output first. If JSONException is thrown, it falls back to the compact
        // toString form, so the failure message can still show the payload.
        try {
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /**
     * The crash style "unity-cs" and symbol method "none" are the same for every report from this
     * action; every other field comes from the caller. userFields may be null when the payload had
     * no userFields object or when converting it failed.
     */
    private static void report(String logType, LogLevel level, String message,
            String dumpData, String transactionId, Map<String, Object> userFields) {
        ExceptionLog exceptionLog = new ExceptionLog.Builder()
                .setLogType(logType)
                .setLogLevel(level)
                .setLogMessage(message)
                .setCrashStyle("unity-cs")
                .setCrashSymbolMethod("none")
                .setCrashDumpData(dumpData)
                .setUserFields(userFields)
                .setTransactionId(transactionId)
                .build();
        ToastLogger.report(exceptionLog);
    }

    @Override
    protected final NativeMessage action(ToastUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d(TAG, "payload: " + payload);

        if (payload == null) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // All four keys are checked in one call. On failure the reply embeds the whole payload,
        // pretty-printed with a 4-space indent, so the sender can see which key is absent.
        if (!ValidatePayload.hasParameters(payload, LEVEL_KEY, LOG_TYPE_KEY, MESSAGE_KEY, DUMP_DATA_KEY)) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage(String.format("Exception doesn't receive all parameters.\n%s", jsonToString(payload, 4)))
                    .build();
        }

        // The key's presence was checked above, but its value can still be an empty string, for
        // example "dmpData": "", so an empty dump is rejected separately here.
        String dumpData = payload.optString(DUMP_DATA_KEY);
        if (TextUtils.isEmpty(dumpData)) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("DumpData cannot be null or empty.")
                    .build();
        }

        // userFields stays null when the key is absent or is not a JSON object. A JSONException
        // during conversion is only logged, and the report still goes out without user fields.
        Map<String, Object> userFields = null;
        JSONObject userFieldsJson = payload.optJSONObject(USER_FIELDS_KEY);
        if (userFieldsJson != null) {
            try {
                userFields = new Json(userFieldsJson).toMap();
            } catch (JSONException e) {
                UnityLog.e(TAG, e.getMessage(), e);
            }
        }
        
        // The level string is resolved by LogLevel.toLevel with NONE as its second argument. The
        // transaction id comes from the base action's getTransactionId.
        report(payload.optString(LOG_TYPE_KEY),
                LogLevel.toLevel(payload.optString(LEVEL_KEY), LogLevel.NONE),
                payload.optString(MESSAGE_KEY),
                dumpData,
                getTransactionId(),
                userFields);

        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }
}
