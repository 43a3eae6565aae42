package com.pridalio.android.unity.logger.actions;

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

import org.json.JSONObject;

/**
 * ユーザーフィールド登録アクションSubscriber.
 *
 */
public class SetUserFieldInstanceLoggerAction extends UnityAction {
    private static final String TAG = SetUserFieldInstanceLoggerAction.class.getSimpleName();

    private static final String KEY_KEY = "key";
    private static final String VALUE_KEY = "value";

    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/{projectKey}/setUserField");

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d(TAG, "payload: " + payload);

        if (payload == null) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // Only the presence of the keys is checked here. Unlike SetUserFieldLoggerAction, a key or
        // value that is an empty string passes through.
        if (!ValidatePayload.hasParameters(payload, KEY_KEY, VALUE_KEY)) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage(
                            String.format(
                                    "InstanceLogger.SetUserField must have %s, %s parameters",
                                    KEY_KEY, VALUE_KEY)
                    )
                    .build();
        }

        // The project key comes from the URI path, not from the payload. It must match the key the
        // logger was created with.
        String projectKey = request.getPathVariable("projectKey");
        Logger logger = LoggerManager.getInstance().getLogger(projectKey);

        if (logger == null) {
            final LoggerPluginResultCode failResultCode = LoggerPluginResultCode.NOT_INITIALIZE;
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("MUST construct logger")
                    .build();
        }

        // Both are read with optString, so a numeric value such as 3 is stored as the string "3".
        logger.setUserField(
                payload.optString(KEY_KEY),
                payload.optString(VALUE_KEY)
        );

        return NativeMessage.newBuilder(request).build();
    }

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }
}
