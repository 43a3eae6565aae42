package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 * Where a plug-in sends its reply: callbackData is the engine's original request JSON.
 */
public interface GamebaseListener {
    void onSendMessage(String callbackData, NativeMessage nativeMessage);
}
