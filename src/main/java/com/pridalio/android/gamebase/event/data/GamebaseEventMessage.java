package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An event's category and its data (JSON text, may be null).
 */
public class GamebaseEventMessage extends ValueObject {
    public final String category;
    public final String data;

    public GamebaseEventMessage(final String category, final String data) {
        this.category = category;
        this.data = data;
    }
}
