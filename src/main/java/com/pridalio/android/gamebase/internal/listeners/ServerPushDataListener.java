/*
 * Single-method callback that is handed a ServerPushData.
 */
package com.pridalio.android.gamebase.internal.listeners;

import com.pridalio.android.gamebase.serverpush.ServerPushData;

public interface ServerPushDataListener {
    void onServerPushData(ServerPushData serverPushData);
}
