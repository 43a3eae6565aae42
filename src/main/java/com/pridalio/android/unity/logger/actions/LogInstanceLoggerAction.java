package com.pridalio.android.unity.logger.actions;

import android.text.TextUtils;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.logger.LoggerManager;
import com.pridalio.android.unity.logger.LoggerPluginResultCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * ログアクションSubscriber.
 *
 */
public class LogInstanceLoggerAction extends UnityAction {
    private static final String TAG = LogInstanceLoggerAction.class.getSimpleName();

    private static final String LEVEL_KEY = "level";
    private static final String LOG_TYPE = "type";
    private static final String MESSAGE_KEY = "message";
    private static final String USER_FIELDS_KEY = "userFields";

    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/{projectKey}/log");

    /**
     * Returns null for a null object. Otherwise it copies each non-empty key with its value read
     * through optString, so every value becomes a string. For example, {"score":10,"tag":"a"}
     * becomes score→"10", tag→"a".
     */
    private Map<String, Object> toMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            return null;
        }

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Entries with an empty key are left out of the map.
            if (!TextUtils.isEmpty(key)) {
                String value = jsonObject.optString(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d(TAG, "payload: " + payload);

        if (payload == null) {
            final CommonPluginResultCode failResultCode
                    = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // All three keys must be present to enter this branch. If any one is missing, the else
        // branch answers INVALID_PARAMETER with a message naming all three.
        if (ValidatePayload.hasParameters(payload, LOG_TYPE)
                && ValidatePayload.hasParameters(payload, LEVEL_KEY)
                && ValidatePayload.hasParameters(payload, MESSAGE_KEY)) {

            // The project key comes from the URI path variable. A key with no logger registered in
            // LoggerManager yields NOT_INITIALIZE.
            String projectKey = request.getPathVariable("projectKey");
            Logger logger = LoggerManager.getInstance().getLogger(projectKey);

            if (logger == null) {
                final LoggerPluginResultCode failResultCode
                        = LoggerPluginResultCode.NOT_INITIALIZE;
                return NativeMessage.newBuilder(request)
                        .setSuccess(false)
                        .setResultCode(failResultCode.getCode())
                        .setResultMessage("MUST construct logger")
                        .build();
            }

            String logLevel = payload.optString(LEVEL_KEY);
            String logMessage = payload.optString(MESSAGE_KEY);
            String logType = payload.optString(LOG_TYPE);
            Map<String, Object> userFields = toMap(payload.optJSONObject(USER_FIELDS_KEY));

            UnityLog.d(TAG, String.format("LogType:%s,Level:%s,Message:%s,UserFields:%s",
                    logType, logLevel, logMessage, userFields));

            // The level is upper-cased before lookup, so "debug" becomes "DEBUG". A name toLevel
            // cannot match falls back to DEBUG, its second argument, rather than rejecting the
            // request as LogLoggerAction does.
            LogEntry.Builder builder = LogEntry.newBuilder()
                    .setLogType(logType)
                    .setLogLevel(LogLevel.toLevel(logLevel.toUpperCase(), LogLevel.DEBUG))
                    .setLogMessage(logMessage);
            // userFields is null only when the payload has no userFields object; in that case the
            // builder gets no user fields.
            if (userFields != null) {
                builder.setUserFields(userFields);
            }

            logger.log(builder.build());

            return NativeMessage.newBuilder(request).build();

        } else {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage(
                            String.format(
                                    "InstanceLogger.Log must have %s, %s, %s parameters",
                                    LOG_TYPE, LEVEL_KEY, MESSAGE_KEY
                            )
                    )
                    .build();
        }
    }

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }
}
