/*
 * Forwards terms-of-service requests from the game engine to Gamebase.Terms. The constructor
 * registers three asynchronous handlers with DelegateManager, keyed by the GamebaseTerms scheme
 * strings. Each handler calls Gamebase with the current activity and answers through
 * gamebaseListener.onSendMessage with a NativeMessage that carries the request's scheme and
 * handle, plus a JSON payload when the call returns data. A payload that fails to decode is
 * answered with code 4, and an exception thrown by a Gamebase call with code 12001.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

import java.util.List;

public class GamebaseTermsPlugin {

    /**
     * Error domain passed to each error message this plugin builds; prefix marks its log warnings.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseTermsPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseTermsPlugin.class.getSimpleName());

    public GamebaseTermsPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseTerms.TERMS_API_SHOW_TERMS_VIEW, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                showTermsView(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseTerms.TERMS_API_UPDATE_TERMS, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                updateTerms(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseTerms.TERMS_API_QUERY_TERMS, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                queryTerms(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * Shows the terms view and replies when Gamebase calls back. The reply carries the container
     * as JSON, or an empty payload if the container is null, together with any exception.
     */
    void showTermsView(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Terms.showTermsView(GamebaseEngine.getCurrentActivity(), new GamebaseDataCallback<GamebaseDataContainer>() {
                @Override
                public void onCallback(final GamebaseDataContainer gamebaseDataContainer, final GamebaseException e) {
                    String result = "";
                    if (gamebaseDataContainer != null) {
                        result = gamebaseDataContainer.toJsonString();
                    }

                    EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, result, null));
                }
            });
        } catch (Exception e) {
            // Only a synchronous throw from the Gamebase call lands here, and the engine is then
            // answered with code 12001.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                    12001, domain, e));
        }
    }

    /**
     * Decodes a GamebaseUpdateTermsConfiguration from engineMessage.jsonData, then passes it to
     * Gamebase.Terms.updateTerms. There is no null check: Gson returns null for a null input
     * string, so a missing payload reaches updateTerms as a null configuration.
     */
    void updateTerms(final String jsonData, final GamebaseListener gamebaseListener) {
        // Declared final so the callback can reuse it for scheme and handle instead of parsing
        // jsonData again.
        final EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());

        GamebaseUpdateTermsConfiguration configuration = null;

        try {
            Gson gson = new Gson();
            configuration = gson.fromJson(engineMessage.jsonData, GamebaseUpdateTermsConfiguration.class);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle,
                4, domain, e));
            // Returning here keeps a decode failure to one reply, with code 4, and no update call.
            return;
        }

        try {
            Gamebase.Terms.updateTerms(GamebaseEngine.getCurrentActivity(), configuration, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException e) {
                    // The reply carries only scheme, handle and whatever exception Gamebase
                    // passed, with no payload.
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
     * The terms result is serialized by reflection with Gson.toJson rather than a toJsonString
     * method, so the payload mirrors the fields of GamebaseQueryTermsResult; a null result becomes
     * an empty payload.
     */
    void queryTerms(final String jsonData, final GamebaseListener gamebaseListener) {
        try {
            Gamebase.Terms.queryTerms(GamebaseEngine.getCurrentActivity(), new GamebaseDataCallback<GamebaseQueryTermsResult>() {
                @Override
                public void onCallback(GamebaseQueryTermsResult gamebaseQueryTermsResult, GamebaseException e) {
                    String result = "";
                    if (gamebaseQueryTermsResult != null) {
                        Gson gson = new Gson();
                        result = gson.toJson(gamebaseQueryTermsResult);
                    }

                    EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, result, null));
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
     * Scheme strings that key the three handlers registered in the constructor.
     */
    private class GamebaseTerms {
        public static final String TERMS_API_SHOW_TERMS_VIEW = "gamebase://showTermsView";
        public static final String TERMS_API_UPDATE_TERMS = "gamebase://updateTerms";
        public static final String TERMS_API_QUERY_TERMS = "gamebase://queryTerms";
    }

    /**
     * Pairs a terms version string with a list of GamebaseTermsContent entries.
     */
    private class UpdateTermsData {
        public String termsVersion;
        public List<GamebaseTermsContent> list;
    }
}
