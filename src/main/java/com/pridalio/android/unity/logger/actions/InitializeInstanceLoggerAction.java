package com.pridalio.android.unity.logger.actions;

import android.app.Activity;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.settings.LoggerSettings;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.logger.LoggerManager;
import com.pridalio.android.unity.logger.InstanceLoggerSettingsSelector;

import org.json.JSONObject;

/**
 * インスタンスのロガーの初期化するアクション
 *
 */
public class InitializeInstanceLoggerAction extends UnityAction {
    private static final String TAG = InitializeInstanceLoggerAction.class.getSimpleName();

    private static final String PROJECT_KEY_KEY = "projectKey";
    private static final String SETTING_KEY = "setting";
    private static final String SERVICE_ZONE_KEY = "serviceZone";

    /**
     * The URI has a {projectKey} path segment, but this action reads the project key from the
     * payload, not from the path.
     */
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/{projectKey}/initialize");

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

        // Each key is checked in its own call. Any missing one gives the same message, which names
        // all three keys.
        if (!ValidatePayload.hasParameters(payload, PROJECT_KEY_KEY)
                || !ValidatePayload.hasParameters(payload, SERVICE_ZONE_KEY)
                || !ValidatePayload.hasParameters(payload, SETTING_KEY)) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(failResultCode.getCode())
                .setResultMessage(
                        String.format(
                                "InstanceLogger.Initialize must have %s, %s, %s parameters",
                                PROJECT_KEY_KEY, SETTING_KEY, SERVICE_ZONE_KEY
                        )
                )
                .build();
        }

        // The activity is passed to createLogger together with the other settings, so a null
        // activity stops the request before any logger is created.
        Activity unityActivity = this.getUnityActivity();
        if (unityActivity == null) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.PLUGIN_INTERNAL_ERROR;
            return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(failResultCode.getCode())
                .setResultMessage("UnityActivity is null")
                .build();
        }

        String projectKey = payload.optString(PROJECT_KEY_KEY);
        LoggerSettings setting = InstanceLoggerSettingsSelector
                .getSettings(payload.optString(SETTING_KEY));
        // REAL is passed as the second argument, the fallback zone for the conversion of the
        // payload string.
        ServiceZone zone = ServiceZone.toServiceZone(payload.optString(SERVICE_ZONE_KEY),
                ServiceZone.REAL);
        // createLogger reports its outcome as a boolean, and false becomes PLUGIN_INTERNAL_ERROR.
        // The instance log and setUserField actions later look loggers up in this same
        // LoggerManager instance by project key.
        boolean success = LoggerManager
                .getInstance().createLogger(unityActivity, projectKey, setting, zone);
        if (success) {
            return NativeMessage.newBuilder(request).build();
        } else {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.PLUGIN_INTERNAL_ERROR;
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("Fail to create instance logger")
                    .build();
        }
    }

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }
}
