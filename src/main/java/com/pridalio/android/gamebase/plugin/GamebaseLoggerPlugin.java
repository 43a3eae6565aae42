/*
 * Connects engine-side logger requests to Gamebase.Logger. The constructor registers one async
 * delegate per request URI with the DelegateManager singleton. Each handler unpacks the incoming
 * JSON envelope into an EngineMessage with Gson, reads its inner jsonData payload, and calls the
 * matching Gamebase.Logger method. If the payload cannot be parsed, a warning is logged and the
 * request is dropped. setLoggerListener works in the other direction: it turns logger events into
 * NativeMessage callbacks, each tagged with the handle from the registering request.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GamebaseLoggerPlugin {
    private String domain = GamebasePluginUtil.makeDomain(GamebaseLoggerPlugin.class.getSimpleName());
    /**
     * Passed to makeMessage in every warning this class logs, so the warnings can be traced back
     * to this plugin.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseLoggerPlugin.class.getSimpleName());

    /**
     * The request URIs are the keys the constructor registers. The callback URIs name the logger
     * event that a NativeMessage sent from setLoggerListener carries.
     */
    private class GamebaseAPI {
        public static final String LOGGER_API_INITIALIZE = "gamebase://loggerInitialize";
        public static final String LOGGER_API_DEBUG = "gamebase://loggerDebug";
        public static final String LOGGER_API_INFO = "gamebase://loggerInfo";
        public static final String LOGGER_API_WARN = "gamebase://loggerWarn";
        public static final String LOGGER_API_ERROR = "gamebase://loggerError";
        public static final String LOGGER_API_FATAL = "gamebase://loggerFatal";
        public static final String LOGGER_API_SET_USER_FIELD = "gamebase://loggerSetUserField";
        public static final String LOGGER_API_SET_LISTENER = "gamebase://loggerSetListener";

        // Callback
        public static final String LOGGER_API_LISTENER_ON_SAVE = "gamebase://loggerListenerOnSave";
        public static final String LOGGER_API_LISTENER_ON_SUCCESS = "gamebase://loggerListenerOnSuccess";
        public static final String LOGGER_API_LISTENER_ON_FILTER = "gamebase://loggerListenerOnFilter";
        public static final String LOGGER_API_LISTENER_ON_ERROR = "gamebase://loggerListenerOnError";
    }

    /**
     * Requests with these URIs can be dispatched only after this constructor has run. Each
     * anonymous AsyncListener just hands the raw envelope and the engine listener to the private
     * method of the same purpose.
     */
    public GamebaseLoggerPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_INITIALIZE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                initialize(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_DEBUG, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                debug(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                info(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_WARN, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                warn(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_ERROR, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                error(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_FATAL, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                fatal(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_SET_USER_FIELD, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                setUserField(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_SET_LISTENER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, GamebaseListener gamebaseListener) {
                setLoggerListener(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * The envelope is parsed twice: first into an EngineMessage, then its jsonData string into a
     * LoggerConfiguration. A TypeToken supplies the target type.
     */
    private void initialize(final String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        LoggerConfiguration configuration = null;
        try {
            // When the inner payload is absent, parsing is skipped and Gamebase.Logger.initialize
            // still runs, with a null configuration.
            if(engineMessage.jsonData != null) {
                Type type = new TypeToken<LoggerConfiguration>() {}.getType();
                configuration = new Gson().fromJson(engineMessage.jsonData, type);
            }
        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }
        try {
            // The Activity used is whichever one GamebaseEngine reports as current when the
            // request arrives.
            Gamebase.Logger.initialize(GamebaseEngine.getCurrentActivity(), configuration);
        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * The inner payload is read with org.json rather than Gson. Because optString returns an empty
     * string for a missing key, a payload without "message" still produces a log call with "" as
     * the text.
     */
    private void debug(final String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        String message = null;
        Map<String, String> userFields = null;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            message = jsonObject.optString("message");
            // If "userFields" is missing or is not a JSON object, optJSONObject returns null, and
            // toStringMap then returns null as well.
            userFields = toStringMap(jsonObject.optJSONObject("userFields"));
        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // The overload is chosen by field count. For example,
        // {"message":"hi","userFields":{"lv":3}} gives the map {lv="3"} and the two-argument call.
        // Both {"message":"hi"} and {"message":"hi","userFields":{}} take the one-argument call.
        if(userFields != null && userFields.size() > 0) {
            Gamebase.Logger.debug(message, userFields);
        } else {
            Gamebase.Logger.debug(message);
        }
    }

    /**
     * Parses the payload in the same way as debug, but logs at info level.
     */
    private void info(final String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        String message = null;
        Map<String, String> userFields = null;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            message = jsonObject.optString("message");
            userFields = toStringMap(jsonObject.optJSONObject("userFields"));
        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // A non-empty field map selects the overload with fields; a null or empty map selects the
        // message-only call.
        if(userFields != null && userFields.size() > 0) {
            Gamebase.Logger.info(message, userFields);
        } else {
            Gamebase.Logger.info(message);
        }
    }

    /**
     * Parses the payload in the same way as debug, but logs at warn level.
     */
    private void warn(final String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        String message = null;
        Map<String, String> userFields = null;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            message = jsonObject.optString("message");
            userFields = toStringMap(jsonObject.optJSONObject("userFields"));
        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // The same overload choice as in debug: fields go along only when at least one field is
        // present.
        if(userFields != null && userFields.size() > 0) {
            Gamebase.Logger.warn(message, userFields);
        } else {
            Gamebase.Logger.warn(message);
        }
    }

    /**
     * Parses the payload in the same way as debug, but logs at error level.
     */
    private void error(final String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        String message = null;
        Map<String, String> userFields = null;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            message = jsonObject.optString("message");
            userFields = toStringMap(jsonObject.optJSONObject("userFields"));
        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // The same overload choice as in debug: fields go along only when at least one field is
        // present.
        if(userFields != null && userFields.size() > 0) {
            Gamebase.Logger.error(message, userFields);
        } else {
            Gamebase.Logger.error(message);
        }
    }

    /**
     * Parses the payload in the same way as debug, but logs at fatal level.
     */
    private void fatal(final String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        String message = null;
        Map<String, String> userFields = null;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            message = jsonObject.optString("message");
            userFields = toStringMap(jsonObject.optJSONObject("userFields"));
        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // The same overload choice as in debug: fields go along only when at least one field is
        // present.
        if(userFields != null && userFields.size() > 0) {
            Gamebase.Logger.fatal(message, userFields);
        } else {
            Gamebase.Logger.fatal(message);
        }
    }

    /**
     * The user fields as text, so that they reach Gamebase.Logger's overload with fields (not its
     * format one). Null when there are none.
     */
    private static Map<String, String> toStringMap(JSONObject userFields) {
        // Returning null here lets the callers treat "no userFields object" and "empty userFields
        // object" the same way, through their size check.
        if (userFields == null) {
            return null;
        }
        // A JSONObject's keys are unique, so no entry overwrites another. A HashMap does not keep
        // the order of the source keys.
        Map<String, String> fields = new HashMap<>();
        for (Iterator<String> keys = userFields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns a non-string value into text, so a number 3 becomes "3" and a nested
            // object becomes its JSON text.
            fields.put(key, userFields.optString(key));
        }
        return fields;
    }

    /**
     * Reads a single key/value pair from the payload and passes it to
     * Gamebase.Logger.setUserField.
     */
    private void setUserField(final String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        String key = null;
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            // Both fields come from optString, so a missing "key" or "value" reaches setUserField
            // as "" rather than null.
            key = jsonObject.optString("key");
            value = jsonObject.optString("value");
        } catch(Exception e) {
            // A malformed payload returns before setUserField, so no field is changed.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        Gamebase.Logger.setUserField(key, value);
    }

    /**
     * Installs the listener on Gamebase.Logger. The request's envelope and the engine listener are
     * captured as finals so that each later logger event can be routed back to the engine.
     */
    private void setLoggerListener(final String jsonData, final GamebaseListener gamebaseListener) {
        Gamebase.Logger.setLoggerListener(new LoggerListener() {
            @Override
            public void onSave(LogEntry logEntry) {
                // The captured envelope is parsed again on every event to recover its handle. This
                // lets the engine match each callback to the request that registered the listener.
                EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                // The original envelope is sent along with the message, and the log entry's
                // toString() text is the payload. The exception and extra-data slots stay null.
                gamebaseListener.onSendMessage(jsonData, new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_SAVE, engineMessage.handle, null, logEntry.toString(), null));
            }

            @Override
            public void onSuccess(LogEntry logEntry) {
                EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                // Built the same way as the onSave message, but with the success URI.
                gamebaseListener.onSendMessage(jsonData, new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_SUCCESS, engineMessage.handle, null, logEntry.toString(), null));
            }

            @Override
            public void onError(LogEntry logEntry, GamebaseException e) {
                EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                // This is the only callback that fills the exception slot; it also puts the
                // exception's message text in the last argument.
                gamebaseListener.onSendMessage(jsonData, new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_ERROR, engineMessage.handle, e, logEntry.toString(), e.getMessage()));
            }

            @Override
            public void onFilter(LogEntry logEntry, LogFilter logFilter) {
                EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                // The last argument carries the text of the filter that rejected the entry, in
                // place of an error message.
                gamebaseListener.onSendMessage(jsonData, new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_FILTER, engineMessage.handle, null, logEntry.toString(), logFilter.toString()));
            }
        });
    }
}
