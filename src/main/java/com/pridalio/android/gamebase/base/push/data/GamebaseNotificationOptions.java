/*
 * Holds an immutable set of notification display settings: foreground display, badge, priority,
 * and optional small-icon and sound file names. Instances come either from the nested Builder,
 * whose field initial values act as defaults and are copied once by the private constructor, or
 * from JSON through the inherited fromJson helper. newBuilder(current) seeds a builder with an
 * existing object's values, so a caller can change a few settings and build a new object while the
 * original stays as it was.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class GamebaseNotificationOptions extends ValueObject {
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final int priority;
    private final String smallIconName;
    private final String soundFileName;

    /**
     * Copies each builder field into a final field, so later setter calls on the same builder do
     * not affect an object already built.
     */
    private GamebaseNotificationOptions(final Builder builder) {
        this.foregroundEnabled = builder.foregroundEnabled;
        this.badgeEnabled = builder.badgeEnabled;
        this.priority = builder.priority;
        this.smallIconName = builder.smallIconName;
        this.soundFileName = builder.soundFileName;
    }

    /**
     * Null input and any exception thrown by fromJson both give null, so callers cannot tell a
     * missing value from malformed JSON and must check for null.
     */
    public static GamebaseNotificationOptions from(final String json) {
        if (json == null) {
            return null;
        }

        try {
            return fromJson(json, GamebaseNotificationOptions.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Reads the fields of currentOptions directly, so it needs a non-null argument. Example: an
     * object with priority 2 yields a builder whose build() returns priority 2 unless setPriority
     * is called again.
     */
    public static Builder newBuilder(final GamebaseNotificationOptions currentOptions) {
        return new Builder().enableForeground(currentOptions.foregroundEnabled)
                .enableBadge(currentOptions.badgeEnabled)
                .setPriority(currentOptions.priority)
                .setSmallIconName(currentOptions.smallIconName)
                .setSoundFileName(currentOptions.soundFileName);
    }

    public int getPriority() {
        return priority;
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public String getSoundFileName() {
        return soundFileName;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    /**
     * Defaults are foreground off, badge on, priority 1, and no icon or sound name; setters store
     * null names as given.
     */
    public static class Builder {
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;
        private int priority = 1;
        private String smallIconName = null;
        private String soundFileName = null;

        /**
         * Private, so builders come only from newBuilder; each setter returns this for chaining.
         */
        private Builder() {
        }

        public GamebaseNotificationOptions build() {
            return new GamebaseNotificationOptions(this);
        }

        public Builder enableBadge(boolean enableBadge) {
            this.badgeEnabled = enableBadge;
            return this;
        }

        public Builder enableForeground(boolean enableForeground) {
            this.foregroundEnabled = enableForeground;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIconName(String smallIconName) {
            this.smallIconName = smallIconName;
            return this;
        }

        public Builder setSoundFileName(String soundFileName) {
            this.soundFileName = soundFileName;
            return this;
        }
    }
}
