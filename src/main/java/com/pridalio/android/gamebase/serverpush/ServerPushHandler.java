/*
 * Base for handlers of one ServerPushData message: subclasses implement handle and report to a
 * Listener with an event message built from the message's type and data.
 */
package com.pridalio.android.gamebase.serverpush;

public abstract class ServerPushHandler {

    public interface Listener {
        void onMessage(final ServerPushEventMessage eventMessage);
    }

    protected ServerPushData message;

    public ServerPushHandler(final ServerPushData message) {
        this.message = message;
    }

    protected ServerPushEventMessage createEventMessage() {
        return new ServerPushEventMessage(message.type, message.data);
    }

    public abstract void handle(final Listener handlerListener);
}
