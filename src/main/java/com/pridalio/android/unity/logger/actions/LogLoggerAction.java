package com.pridalio.android.unity.logger.actions;

import com.pridalio.android.logger.LogEntry;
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
 * ログアクションSubscriber.
 * 
 */
public class LogLoggerAction extends UnityAction {
    private static final String TAG = "ToastUnityLogger.LogAction";

    private static final String LEVEL_KEY = "level";
    private static final String MESSAGE_KEY = "message";
    private static final String USER_FIELDS_KEY = "userFields";

    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/log");

    /**
     * The entry is built first, and user fields are set on the built entry only when a map is
     * present.
     */
    private static void log(LogLevel level, String message, Map<String, Object> userFields) {
        LogEntry logEntry = LogEntry.newBuilder()
                .setLogLevel(level)
                .setLogType("NORMAL")
                .setLogMessage(message)
                .build();

        if (userFields != null) {
            logEntry.setUserFields(userFields);
        }

        ToastLogger.log(logEntry);
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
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

        if (!ValidatePayload.hasParameters(payload, LEVEL_KEY, MESSAGE_KEY)) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage(String.format("Log must have %s, %s parameters", LEVEL_KEY, MESSAGE_KEY))
                    .build();
        }

        String logLevel = payload.optString(LEVEL_KEY);
        String logMessage = payload.optString(MESSAGE_KEY);

        // userFields stays null when absent or when not an object. A JSONException during
        // conversion is logged and the entry is sent without user fields.
        Map<String, Object> userFields = null;
        JSONObject userFieldsJson = payload.optJSONObject(USER_FIELDS_KEY);
        if (userFieldsJson != null) {
            try {
                userFields = new Json(userFieldsJson).toMap();
            } catch (JSONException e) {
                UnityLog.e(TAG, e.getMessage(), e);
            }
        }
        // valueOf needs an exact enum constant name, so "info" works only as "INFO" after
        // upper-casing. A name such as "xyz" throws IllegalArgumentException, and the raw string
        // is echoed in the error reply. The user-field conversion above runs even for requests
        // rejected here.
        LogLevel level;
        try {
            level = LogLevel.valueOf(logLevel.toUpperCase());
        } catch (IllegalArgumentException e) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("Unsupported log level: " + logLevel)
                    .build();
        }
        log(level, logMessage, userFields);

        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }
}
