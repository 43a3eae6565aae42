package com.pridalio.android.gamebase.serverpush;

/**
 * The game's handler of server pushes (e.g. "transferKickout").
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
