/*
 * dispatch parses a push's JSON into ServerPushData and tells EventObserverManager about it. It
 * then routes the push: a type that ends in "kickout" goes to KickoutEventHandler together with
 * eventListener, and any other type goes straight to eventListener. eventListener posts one
 * main-thread task that hands the message to each registered event. The event set is
 * copy-on-write, so events can be added or removed while a message is being delivered.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushHandler;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;
import com.pridalio.android.gamebase.websocket.Response;
import com.pridalio.android.util.UiThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The game's server-push events, and the pushes the socket receives: each push is read into a
 * ServerPushData (the fields beside the frame's header, under ServerPushData's names), told to
 * the SDK's own listeners, handled (a kick-out by KickoutEventHandler), and then handed to the
 * game's events on the main thread.
 */
public final class ServerPushManager {
    private static final ServerPushManager INSTANCE = new ServerPushManager();

    private final Set<ServerPushEvent> events = new CopyOnWriteArraySet<>();

    /**
     * Shared by the plain path and the kick-out handler, so game events are always reached through
     * one main-thread task per message.
     */
    private final ServerPushHandler.Listener eventListener = new ServerPushHandler.Listener() {
        @Override
        public void onMessage(final ServerPushEventMessage eventMessage) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ServerPushEvent event : events) {
                        event.onReceive(eventMessage);
                    }
                }
            });
        }
    };

    private ServerPushManager() {
    }

    public static ServerPushManager getInstance() {
        return INSTANCE;
    }

    public void addEvent(final ServerPushEvent event) {
        // Null is ignored, and adding the same event twice keeps a single entry.
        if (event != null) {
            events.add(event);
        }
    }

    public void removeEvent(final ServerPushEvent event) {
        events.remove(event);
    }

    public void removeAll() {
        events.clear();
    }

    public void dispatch(final Response response) {
        final ServerPushData data;
        // A push that is not valid JSON is logged and dropped; no listener or event hears of it.
        try {
            data = read(new JSONObject(response.getJsonString()));
        } catch (JSONException e) {
            Logger.w("ServerPushManager", "Unreadable server push: " + response);
            return;
        }
        // Internal listeners hear of every readable push, kick-outs included, before it is
        // handled.
        EventObserverManager.getInstance().notifyServerPushData(data);

        // Case is ignored, so "KICKOUT" and "userKickout" both match. A push without a type skips
        // this branch and reaches the game's events with a null type.
        if (data.type != null && data.type.toLowerCase(Locale.ROOT).endsWith("kickout")) {
            new KickoutEventHandler(data).handle(eventListener);
        } else {
            eventListener.onMessage(new ServerPushEventMessage(data.type, data.data));
        }
    }

    private static ServerPushData read(final JSONObject push) throws JSONException {
        // Missing keys take defaults: type, stamp and version become null, while the disconnect,
        // stop-heartbeat and popup flags default to true and logout to false. data and extraData
        // are kept as their JSON text whatever their kind, or null when they are absent. A
        // popupMap that is missing or is not an object reaches JsonUtil.toMap as null.
        JSONObject popupMap = push.optJSONObject("popupMap");
        return new ServerPushData.Builder(push.optString("type", null), push.optString("stamp", null),
                push.optString("version", null), push.has("data") ? push.get("data").toString() : null)
                .setExtraData(push.has("extraData") ? push.get("extraData").toString() : null)
                .setPopupMap(JsonUtil.toMap(popupMap))
                .setDisconnect(push.optBoolean("isDisconnect", true))
                .setStopHeartbeat(push.optBoolean("isStopHeartbeat", true))
                .setPopup(push.optBoolean("isPopup", true))
                .setLogout(push.optBoolean("isLogout", false))
                .build();
    }
}
