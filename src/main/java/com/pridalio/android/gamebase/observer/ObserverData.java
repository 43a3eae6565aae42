/*
 * Event data for observers. A Builder fixes the type, then optionally sets the code, message and
 * extras. build copies them into the public fields. An unset code is 0; an unset message or extras
 * is null.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

public final class ObserverData extends ValueObject {
    public String type;
    public int code;
    public String message;
    public Map<String, Object> extras;

    private ObserverData(final Builder builder) {
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
        // The extras map is kept by reference, so later changes the caller makes to it show
        // through here.
        this.extras = builder.extras;
    }

    public static final class Builder {
        private final String type;
        private int code;
        private String message;
        private Map<String, Object> extras;

        public Builder(final String type) {
            this.type = type;
        }

        public Builder setCode(final int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        public Builder setExtras(final Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Each build makes a new object from the builder's current values, so one builder can
         * produce several.
         */
        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
