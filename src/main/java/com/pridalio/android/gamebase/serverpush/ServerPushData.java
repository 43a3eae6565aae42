/*
 * Holds one server push message: its type, stamp, version and payload string, optional extra data
 * and popup map, and four flags telling a handler whether to disconnect, stop the heartbeat, show
 * a popup or log out. Instances come from the nested Builder, whose constructor takes the four
 * required strings and whose setters return the builder for chaining. build passes the builder to
 * the public constructor, which copies all ten builder fields. The fields stay public and mutable
 * after construction.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

public final class ServerPushData extends ValueObject {
    public String type;
    public String stamp;
    public String version;
    public String data;

    public String extraData;
    public Map<String, Object> popupMap;

    public boolean isDisconnect;
    public boolean isStopHeartbeat;

    public boolean isPopup;
    public boolean isLogout;

    /**
     * Leaves every field at its Java default (null or false) and is reachable only from inside
     * this class.
     */
    private ServerPushData() {
    }

    public ServerPushData(final Builder builder) {
        this.type = builder.type;
        this.stamp = builder.stamp;
        this.version = builder.version;
        this.data = builder.data;

        this.isDisconnect = builder.isDisconnect;
        this.isStopHeartbeat = builder.isStopHeartbeat;

        this.isPopup = builder.isPopup;
        this.isLogout = builder.isLogout;
        this.popupMap = builder.popupMap;
        this.extraData = builder.extraData;
    }

    public static class Builder {
        private final String type;
        private final String stamp;
        private final String version;
        private final String data;

        /**
         * Both stay null unless their setters are called, and the map is stored by reference
         * rather than copied.
         */
        private String extraData;
        private Map<String, Object> popupMap;

        /**
         * Defaults: a built message disconnects, stops the heartbeat and shows a popup, but does
         * not log out, unless a setter overrides them.
         */
        private boolean isDisconnect = true;
        private boolean isStopHeartbeat = true;

        private boolean isPopup = true;
        private boolean isLogout = false;

        public Builder(final String type, final String stamp, final String version, final String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        public Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder setPopupMap(Map<String, Object> map) {
            this.popupMap = map;
            return this;
        }

        public Builder setDisconnect(boolean isDisconnect) {
            this.isDisconnect = isDisconnect;
            return this;
        }

        public ServerPushData build() {
            return new ServerPushData(this);
        }

        public Builder setLogout(boolean isLogout) {
            this.isLogout = isLogout;
            return this;
        }

        public Builder setPopup(boolean isPopup) {
            this.isPopup = isPopup;
            return this;
        }

        public Builder setStopHeartbeat(boolean isStopHeartbeat) {
            this.isStopHeartbeat = isStopHeartbeat;
            return this;
        }
    }
}
