package com.pridalio.android.unity.logger.actions;

import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ロガーのリスナーを設定するアクションSubscriber.
 * 
 */
public class SetLoggerListenerLoggerAction extends UnityAction {

    private static final String TAG = SetLoggerListenerLoggerAction.class.getSimpleName();

    @Override
    protected NativeMessage action(ToastUnityRequest request) {
        JSONObject payload = request.getPayload();

        if (payload == null) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                .setSuccess(false)
                .setResultCode(failResultCode.getCode())
                .setResultMessage("Payload does not exist in received message")
                .build();
        }
        UnityLoggerListener.ListenerMethods listenerMethods;
        try {
            // The constructor reads the listener method names from the payload; a JSONException
            // here means they could not be read.
            listenerMethods = new UnityLoggerListener.ListenerMethods(payload);
        } catch (JSONException e) {
            final CommonPluginResultCode failResultCode = CommonPluginResultCode.INVALID_PARAMETER;
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(failResultCode.getCode())
                    .setResultMessage("Logger.SetLoggerListener must have method names of listener")
                    .build();
        }

        // The listener receives this action as well as the method names.
        UnityLoggerListener listener = new UnityLoggerListener(this, listenerMethods);
        ToastLogger.setLoggerListener(listener);

        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected ToastUnityUri getUri() {
        // The URI string is parsed on every call, while the other actions parse theirs once into a
        // static field.
        return ToastUnityUri.parse("toast://logger/setLoggerListener");
    }
}
