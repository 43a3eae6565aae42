/*
 * Carries one server push to the game: type names the push, and data holds its content as text.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

public class ServerPushEventMessage extends ValueObject {
    public final String type;
    public final String data;

    public ServerPushEventMessage(final String type, final String data) {
        this.type = type;
        this.data = data;
    }
}
