package com.pridalio.android.unity.logger.actions;

import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.logger.ToastLoggerConfiguration;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

/**
 * 初期化アクションSubscriber.
 * 
 */
public class InitializeLoggerAction extends UnityAction {

    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/initialize");
    private static final String TAG = "ToastUnityLogger.InitializeAction";

    /**
     * Builds the configuration from values the caller has already resolved; the zone arrives as a
     * ServiceZone, not a string.
     */
    private void initialize(String projectKey, ServiceZone serviceZone, boolean enableCrashReporter) {
        ToastLoggerConfiguration config = ToastLoggerConfiguration.newBuilder()
                .setProjectKey(projectKey)
                .setServiceZone(serviceZone)
                .setEnabledCrashReporter(enableCrashReporter)
                .build();
        
        ToastLogger.initialize(config);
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

        // The opt accessors never throw for absent keys: a missing string gives "" and a missing
        // boolean gives false. Only projectKey is validated, so a payload without
        // enableCrashReporter runs with the crash reporter disabled.
        String projectKey = payload.optString("projectKey");
        String serviceZone = payload.optString("serviceZone");
        boolean enableCrashReporter = payload.optBoolean("enableCrashReporter");

        if (TextUtils.isEmpty(projectKey)) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("Project key does not exist.")
                    .build();
        }

        // The zone string is converted with REAL as the second argument to toServiceZone.
        initialize(projectKey, ServiceZone.toServiceZone(serviceZone, ServiceZone.REAL), enableCrashReporter);

        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }
}
