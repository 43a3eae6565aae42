package com.pridalio.android.gamebase.base.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A result whose data is JSON text, e.g. the terms view's {"agreePush": ...}.
 */
public class GamebaseDataContainer extends ValueObject {
    private final String data;

    public GamebaseDataContainer(final String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
