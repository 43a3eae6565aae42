package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A received push message as the game sees it: id, title, body and the extras as JSON text.
 */
public class PushMessage extends ValueObject {
    public String id;
    public String title;
    public String body;
    public String extras;

    /**
     * Null when the JSON cannot be read.
     */
    public static PushMessage from(final String json) {
        try {
            return fromJson(json, PushMessage.class);
        } catch (Exception e) {
            return null;
        }
    }
}
