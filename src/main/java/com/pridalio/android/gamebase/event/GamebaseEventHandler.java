package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

/**
 * The game's handler of SDK events ("purchaseUpdated", "pushReceivedMessage"...), called on the main thread.
 */
public interface GamebaseEventHandler {
    void onReceive(GamebaseEventMessage message);
}
