package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.websocket.Response;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The game's server-push events, and the pushes the socket receives.
 * (Plain body: a later issue parses the pushes and runs their handlers.)
 */
public final class ServerPushManager {
    private static final ServerPushManager INSTANCE = new ServerPushManager();

    private final Set<ServerPushEvent> events = new CopyOnWriteArraySet<>();

    private ServerPushManager() {
    }

    public static ServerPushManager getInstance() {
        return INSTANCE;
    }

    public void addEvent(final ServerPushEvent event) {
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
        Logger.d("ServerPushManager", "dispatch(" + response + ")");
    }
}
