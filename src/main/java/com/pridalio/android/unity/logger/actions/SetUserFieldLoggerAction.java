package com.pridalio.android.unity.logger.actions;

import android.text.TextUtils;

import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

/**
 * ユーザーフィールド登録アクションSubscriber.
 * 
 */
public class SetUserFieldLoggerAction extends UnityAction {

    private static final String USER_FIELD_KEY = "key";
    private static final String USER_FIELD_VALUE = "value";

    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/setUserField");
    private static final String TAG = "ToastUnityLogger.SetUserFieldAction";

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

        // optString yields "" for an absent key, so the isEmpty checks below cover both a missing
        // value and an empty one.
        String key = payload.optString(USER_FIELD_KEY);
        String value = payload.optString(USER_FIELD_VALUE);

        if (TextUtils.isEmpty(key)) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("setUserField must have \"key\" parameter")
                    .build();
        }

        // The key is checked first, so a payload missing both gets the key message.
        if (TextUtils.isEmpty(value)) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("setUserField must have \"value\" parameter")
                    .build();
        }

        ToastLogger.setUserField(key, value);

        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }
}
