/*
 * Forwards toast and alert requests from the game engine to Gamebase.Util. The constructor
 * registers three asynchronous handlers with DelegateManager under the GamebaseUtil scheme
 * strings, and each handler reads its fields from engineMessage.jsonData with org.json. Only
 * showAlertEvent replies to the engine, either when the user taps the dialog or with an error
 * code; showAlert and showToastWithType only log problems and send nothing back.
 */
package com.pridalio.android.gamebase.plugin;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;

public class GamebaseUtilPlugin {

    /**
     * Duration codes accepted in the request's duration field; any other value shows no toast.
     */
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;

    /**
     * Error domain used by showAlertEvent's error replies, the only ones this plugin sends; prefix
     * marks its log warnings.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseUtilPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseUtilPlugin.class.getSimpleName());

    public GamebaseUtilPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_TOAST_WITH_TYPE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                showToastWithType(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                showAlert(jsonData, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT_EVENT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonData, final GamebaseListener gamebaseListener) {
                showAlertEvent(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * The listener is never called here, so a parse failure or a throwing showAlert is only
     * logged. optString yields an empty string for a missing title or message, so a payload of {}
     * still shows an alert with empty text.
     */
    private void showAlert(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());

        String title = "";
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            title = jsonObject.optString("title");
            message = jsonObject.optString("message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        try {
            Gamebase.Util.showAlert(GamebaseEngine.getCurrentActivity(), title, message);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * The reply is sent from onClick, so it arrives only after the user taps a dialog button, and
     * it never carries an error or a payload.
     */
    private void showAlertEvent(final String jsonData, final GamebaseListener gamebaseListener) {
        final EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());

        String title = "";
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            title = jsonObject.optString("title");
            message = jsonObject.optString("message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme,
                    engineMessage.handle, 4, domain, e));
            // Returning keeps a parse failure to a single code 4 reply with no dialog shown.
            return;
        }

        try {
            // The tapped button, which, is not forwarded, so every button gives the same reply.
            Gamebase.Util.showAlert(GamebaseEngine.getCurrentActivity(), title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, null, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme,
                    engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Never replies to the engine. optInt falls back to 0 when duration is missing or not numeric,
     * so {"message":"Hi"} shows a short toast; a duration of 2 matches neither constant and
     * nothing is shown.
     */
    private void showToastWithType(final String jsonData, final GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());

        String message = "";
        int duration = 0;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);
            message = jsonObject.optString("message");
            duration = jsonObject.optInt("duration");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // The constant itself is passed on, so only the two recognised codes ever reach
        // Gamebase.Util.showToast.
        if (duration == TOAST_LENGTH_SHORT) {
            Gamebase.Util.showToast(GamebaseEngine.getCurrentActivity(), message, TOAST_LENGTH_SHORT);
        } else if (duration == TOAST_LENGTH_LONG) {
            Gamebase.Util.showToast(GamebaseEngine.getCurrentActivity(), message, TOAST_LENGTH_LONG);
        }
    }

    /**
     * Scheme strings that key the three handlers registered in the constructor.
     */
    private class GamebaseUtil {
        public static final String UTIL_API_SHOW_TOAST_WITH_TYPE = "gamebase://showToastWithType";
        public static final String UTIL_API_SHOW_ALERT = "gamebase://showAlert";
        public static final String UTIL_API_SHOW_ALERT_EVENT = "gamebase://showAlertEvent";
    }
}
