package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A button pressed (or a reply typed) on a push notification, with the message it belongs to.
 */
public class PushAction extends ValueObject {
    public String actionType;
    public PushMessage message;
    public String userText;

    /**
     * Null when the JSON cannot be read.
     */
    public static PushAction from(final String json) {
        try {
            return fromJson(json, PushAction.class);
        } catch (Exception e) {
            return null;
        }
    }
}
