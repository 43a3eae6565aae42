/*
 * Bridges push-notification requests from the game engine to Gamebase.Push. The constructor
 * registers four asynchronous handlers and one synchronous handler with the shared
 * DelegateManager, each keyed by a scheme string from GamebasePush. Each async handler parses the
 * incoming jsonData into an EngineMessage and calls the Gamebase API with the current activity. It
 * then answers through gamebaseListener.onSendMessage with a NativeMessage that carries the
 * request's scheme and handle, which tie the reply to its request. Payload decode failures are
 * answered with code 4 and exceptions thrown by a Gamebase call with code 12001, while the
 * synchronous handler returns its JSON string directly.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.lang.reflect.Type;

public class GamebasePushPlugin {
    /**
     * Error domain passed to every error message this plugin builds, derived from the class's
     * simple name.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebasePushPlugin.class.getSimpleName());
    /**
     * Prefix put in front of each warning this plugin logs.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePushPlugin.class.getSimpleName());

    /**
     * Each handler forwards the raw jsonData and the listener unchanged to the private method for
     * its scheme, so all parsing and replying happens in those methods.
     */
    public GamebasePushPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                registerPush(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                queryPush(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH_WITH_OPTION, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                registerPushWithOption(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_TOKEN_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                queryTokenInfo(jsonData, gamebaseListener);
            }
        });

        // The only synchronous handler: its return value is the reply itself, so it does not go
        // through onSendMessage.
        DelegateManager.getInstance().addSyncDelegate(GamebasePush.PUSH_API_GET_NOTIFICATION_OPTIONS, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                return getNotificationOptions(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * Asks Gamebase for the notification options of the current activity and returns them as JSON;
     * when Gamebase returns null the caller gets an empty string.
     */
    private String getNotificationOptions(String jsonData, GamebaseListener gamebaseListener) {
        String notificationOptionsString = "";

        GamebaseNotificationOptions notificationOptions = Gamebase.Push.getNotificationOptions(GamebaseEngine.getCurrentActivity());
        if (notificationOptions != null) {
            notificationOptionsString = notificationOptions.toJsonString();
        }

        return notificationOptionsString;
    }

    /**
     * Asynchronous: the reply is sent from the callback, not when this method returns. A null
     * configuration becomes an empty payload, and the exception, which may be null, travels inside
     * the NativeMessage.
     */
    private void queryPush(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Push.queryPush(GamebaseEngine.getCurrentActivity(), new GamebaseDataCallback<PushConfiguration>() {
                @Override
                public void onCallback(final PushConfiguration pushConfiguration, final GamebaseException e) {
                    String pushConfigurationString = "";
                    if (pushConfiguration != null) {
                        pushConfigurationString = pushConfiguration.toJsonString();
                    }

                    // The request is parsed again here only to recover scheme and handle for the
                    // reply.
                    EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, pushConfigurationString, null));
                }
            });
        } catch (Exception e) {
            // Reached when the call into Gamebase throws synchronously, before any callback; the
            // engine is then answered with code 12001.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Same flow as queryPush but for the push token info: a null info becomes an empty payload and
     * any exception is passed through in the NativeMessage.
     */
    private void queryTokenInfo(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Push.queryTokenInfo(GamebaseEngine.getCurrentActivity(), new GamebaseDataCallback<GamebasePushTokenInfo>() {
                @Override
                public void onCallback(final GamebasePushTokenInfo gamebasePushTokenInfo, final GamebaseException e) {
                    String gamebasePushTokenInfoString = "";
                    if (gamebasePushTokenInfo != null) {
                        gamebasePushTokenInfoString = gamebasePushTokenInfo.toJsonString();
                    }

                    EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, gamebasePushTokenInfoString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Two phases: first the optional PushConfiguration is decoded from engineMessage.jsonData,
     * then it is registered. Example: a request with no jsonData field leaves pushConfiguration
     * null and still calls registerPush, while malformed jsonData stops at the first phase with
     * code 4 and Gamebase is never called.
     */
    private void registerPush(final String jsonData, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());

        PushConfiguration pushConfiguration = null;
        try {
            // A missing payload is not an error; Gson is only asked to decode when text is
            // present.
            if (engineMessage.jsonData != null) {
                // TypeToken yields the reflective Type Gson decodes into; for this non-generic
                // class it matches PushConfiguration.class.
                Type type = new TypeToken<PushConfiguration>() {
                }.getType();
                pushConfiguration = new Gson().fromJson(engineMessage.jsonData, type);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    4, domain, e));
            // Returning here makes a decode failure produce exactly one reply and no registration
            // attempt.
            return;
        }

        try {
            // The callback reply carries no payload, only scheme, handle and whatever exception
            // Gamebase passed.
            Gamebase.Push.registerPush(GamebaseEngine.getCurrentActivity(), pushConfiguration, new GamebaseCallback() {
                @Override
                public void onCallback(final GamebaseException e) {
                    EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Like registerPush, but it also decodes GamebaseNotificationOptions from extraData. Both
     * fields are optional and decoded independently, and a failure in either aborts with code 4
     * before registration. For example, valid jsonData with malformed extraData sends code 4 and
     * registers nothing.
     */
    private void registerPushWithOption(final String jsonData, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());

        PushConfiguration pushConfiguration = null;
        GamebaseNotificationOptions gamebaseNotificationOptions = null;
        try {
            if (null != engineMessage.jsonData) {
                Type type = new TypeToken<PushConfiguration>() {
                }.getType();
                pushConfiguration = new Gson().fromJson(engineMessage.jsonData, type);
            }

            if (null != engineMessage.extraData) {
                Type type = new TypeToken<GamebaseNotificationOptions>() {
                }.getType();
                gamebaseNotificationOptions = new Gson().fromJson(engineMessage.extraData, type);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    4, domain, e));
            return;
        }

        try {
            // Uses the overload that also takes notification options; null options are passed
            // through when extraData was absent.
            Gamebase.Push.registerPush(GamebaseEngine.getCurrentActivity(), pushConfiguration, gamebaseNotificationOptions, new GamebaseCallback() {
                @Override
                public void onCallback(final GamebaseException e) {
                    EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Scheme strings that key the handlers registered in the constructor.
     */
    private class GamebasePush {
        public static final String PUSH_API_REGISTER_PUSH = "gamebase://registerPush";
        public static final String PUSH_API_QUERY_PUSH = "gamebase://queryPush";
        public static final String PUSH_API_REGISTER_PUSH_WITH_OPTION = "gamebase://registerPushWithOption";
        public static final String PUSH_API_GET_NOTIFICATION_OPTIONS = "gamebase://getNotificationOptions";
        public static final String PUSH_API_QUERY_TOKEN_INFO = "gamebase://queryTokenInfo";
    }
}
