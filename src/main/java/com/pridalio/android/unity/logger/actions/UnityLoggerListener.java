/*
 * Forwards logger callbacks to the engine as native messages. Each callback goes through send,
 * which builds a message tagged with the setLoggerListener action and puts a copy of the log entry
 * under "log". For filter and error callbacks it adds one extra field, then sends the message to
 * the game object and method that ListenerMethods read from the same payload.
 */
package com.pridalio.android.unity.logger.actions;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.ToastLoggerListener;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnity;
import com.pridalio.android.unity.core.UnityAction;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the logger's callbacks to the engine: each one goes to the game object and method that
 * the setLoggerListener message named, with the log under "log".
 */
public class UnityLoggerListener implements ToastLoggerListener {

    private final UnityAction action;
    private final ListenerMethods methods;

    public UnityLoggerListener(UnityAction action, ListenerMethods methods) {
        this.action = action;
        this.methods = methods;
    }

    @Override
    public void onSave(LogEntry log) {
        send(methods.onSave, log, null, null);
    }

    @Override
    public void onSuccess(LogEntry log) {
        send(methods.onSuccess, log, null, null);
    }

    @Override
    public void onFilter(LogEntry log, LogFilter filter) {
        send(methods.onFilter, log, "filterName", filter.getName());
    }

    @Override
    public void onError(LogEntry log, Exception error) {
        send(methods.onError, log, "errorMessage", error.getMessage());
    }

    private void send(String method, LogEntry log, String key, Object value) {
        // The log is copied into a new HashMap, so the message holds the entry's fields as they
        // were when the callback ran.
        NativeMessage.Builder message = NativeMessage.newBuilder(action).put("log", new HashMap<>(log));
        // Only onFilter and onError pass a key; onSave and onSuccess send the log alone.
        if (key != null) {
            message.put(key, value);
        }
        ToastUnity.sendNativeMessage(methods.gameObjectName, method, message.build());
    }

    /**
     * The game object and its method for each callback, all required in the payload.
     */
    public static class ListenerMethods {
        private final String gameObjectName;
        private final String onSave;
        private final String onSuccess;
        private final String onFilter;
        private final String onError;

        /**
         * getString throws JSONException when any of the five keys is missing, so a listener is
         * never built with only some of its methods.
         */
        public ListenerMethods(JSONObject payload) throws JSONException {
            gameObjectName = payload.getString("gameObjectName");
            onSave = payload.getString("onSave");
            onSuccess = payload.getString("onSuccess");
            onFilter = payload.getString("onFilter");
            onError = payload.getString("onError");
        }
    }
}
