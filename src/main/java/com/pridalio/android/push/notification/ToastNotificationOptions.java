package com.pridalio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.pridalio.android.util.ObjectUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * {@code ToastNotificationOptions} is the setting class of the push notification item
 * that will be displayed on the notification system.
 * </p>
 * <p>
 * This is used as the default options of {@link ToastNotification} class.
 * </p>
 *
 * @see ToastNotification#setDefaultOptions(Context, ToastNotificationOptions)
 * @see ToastNotification#getDefaultOptions(Context)
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ToastNotificationOptions {

    /** Value of an option that is not set. */
    public static final int NOT_CONFIGURED = Integer.MIN_VALUE;

    // Int options use NOT_CONFIGURED (Integer.MIN_VALUE) for "unset". priority is the exception:
    // the Builder starts it at 1.
    private final int priority;
    private final int smallIcon;
    private final int color;
    private final int lightColor;
    private final int lightOnMs;
    private final int lightOffMs;
    // The array is the caller's own array, not a copy, and the getter hands it out again. Changing
    // its elements after build changes this instance, including equals and hashCode.
    private final long[] vibratePattern;
    private final Uri sound;
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;

    private ToastNotificationOptions(Builder builder) {
        priority = builder.priority;
        smallIcon = builder.smallIcon;
        color = builder.color;
        lightColor = builder.lightColor;
        lightOnMs = builder.lightOnMs;
        lightOffMs = builder.lightOffMs;
        vibratePattern = builder.vibratePattern;
        sound = builder.sound;
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
    }

    /**
     * Creates the options from the JSON made by {@link #toJSONObject()}.
     */
    public ToastNotificationOptions(JSONObject jsonObject) throws JSONException {
        // Missing keys fall back to the Builder defaults except priority. A JSON object without
        // "priority" gives NOT_CONFIGURED, while a new Builder gives 1.
        priority = jsonObject.optInt("priority", NOT_CONFIGURED);
        smallIcon = jsonObject.optInt("smallIcon", NOT_CONFIGURED);
        color = jsonObject.optInt("color", NOT_CONFIGURED);
        lightColor = jsonObject.optInt("lightColor", NOT_CONFIGURED);
        lightOnMs = jsonObject.optInt("lightOnMs", NOT_CONFIGURED);
        lightOffMs = jsonObject.optInt("lightOffMs", NOT_CONFIGURED);
        // These are the same defaults as the Builder: foreground off, badge on.
        foregroundEnabled = jsonObject.optBoolean("foregroundEnabled", false);
        badgeEnabled = jsonObject.optBoolean("badgeEnabled", true);

        JSONArray vibratePatternArray = jsonObject.optJSONArray("vibratePattern");
        if (vibratePatternArray != null) {
            int size = vibratePatternArray.length();
            vibratePattern = new long[size];
            for (int index = 0; index < size; index++) {
                // getLong throws JSONException for an element that isn't a number, so one bad
                // element fails the whole constructor.
                vibratePattern[index] = vibratePatternArray.getLong(index);
            }
        } else {
            vibratePattern = null;
        }

        // A missing "sound" key leaves sound null instead of parsing an empty Uri.
        String soundString = jsonObject.optString("sound", null);
        sound = soundString != null ? Uri.parse(soundString) : null;
    }

    /**
     * @return A new instance with the builder's default values.
     */
    public static ToastNotificationOptions newDefaultOptions() {
        // Priority is 1, the int options are NOT_CONFIGURED, sound and vibration are null, the
        // badge is on and foreground is off.
        return new Builder().build();
    }

    /**
     * This function is used to making a new {@link ToastNotificationOptions.Builder}
     * with an existing {@link ToastNotificationOptions} object.
     *
     * @return The {@link ToastNotificationOptions.Builder}
     */
    public Builder buildUpon() {
        // The copy shares the vibrate pattern array and sound Uri with this instance.
        return new Builder()
                .setPriority(getPriority())
                .setColor(getColor())
                .setSmallIcon(getSmallIcon())
                .setSound(getSound())
                .setVibratePattern(getVibratePattern())
                .setLights(getLightColor(), getLightOnMs(), getLightOffMs())
                .enableBadge(isBadgeEnabled())
                .enableForeground(isForegroundEnabled());
    }

    /**
     * Compares this object to the specified object to determine if they are equal.
     * In order to be equal, {@code obj} must also be a {@link ToastNotificationOptions} instance and
     * the all fields including vibrate pattern and sound must be equal.
     *
     * @param obj
     * @return Return true if they are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ToastNotificationOptions)) {
            return false;
        }

        ToastNotificationOptions options = (ToastNotificationOptions)obj;
        // Arrays.equals compares vibrate patterns element by element. A null pattern equals only
        // another null pattern, and sound uses the same null rule.
        return priority == options.priority
                && smallIcon == options.smallIcon
                && color == options.color
                && lightColor == options.lightColor
                && lightOnMs == options.lightOnMs
                && lightOffMs == options.lightOffMs
                && (vibratePattern != null ? Arrays.equals(vibratePattern, options.vibratePattern) : options.vibratePattern == null)
                && ObjectUtil.equals(sound, options.sound)
                && foregroundEnabled == options.foregroundEnabled
                && badgeEnabled == options.badgeEnabled;
    }

    /**
     * Returns the notification color.
     *
     * @return The notification color.
     */
    public int getColor() {
        return color;
    }

    /**
     * Returns the light color that blinked caused by notification.
     *
     * @return The notification blinked light color.
     */
    public int getLightColor() {
        return lightColor;
    }

    /**
     * Returns the light off interval that blinked caused by notification.
     *
     * @return The notification blinked light off duration.
     */
    public int getLightOffMs() {
        return lightOffMs;
    }

    /**
     * Returns light on interval that blinked caused by notification.
     *
     * @return The notification blinked light on duration.
     */
    public int getLightOnMs() {
        return lightOnMs;
    }

    /**
     * Returns default notification priority.
     *
     * @return The priority value.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the notification's small icon resource id.
     *
     * @return The notification's small icon resource id.
     */
    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * Returns the sound of notification.
     *
     * @return The notification's sound uri.
     */
    public Uri getSound() {
        return sound;
    }

    /**
     * Returns the vibrate pattern that defined.
     * The first value indicates the delay, and the next value indicates the value that will be vibrating.
     *
     * @return The notification's vibrate pattern.
     */
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    /**
     * Returns a hash code value for the object.
     *
     * @return The calculated hashcode.
     */
    @Override
    public int hashCode() {
        // Instances that are equal under equals get equal hash codes, because every field that
        // equals compares feeds into the hash.
        int result = priority;
        result = 31 * result + smallIcon;
        result = 31 * result + color;
        result = 31 * result + lightColor;
        result = 31 * result + lightOnMs;
        result = 31 * result + lightOffMs;
        result = 31 * result + (vibratePattern != null ? Arrays.hashCode(vibratePattern) : 0);
        result = 31 * result + (sound != null ? sound.hashCode() : 0) + (foregroundEnabled ? 1 : 0);
        result = 31 * result + (badgeEnabled ? 1 : 0);
        return 31 * result;
    }

    /**
     * Returns badge showing notification is enabled.
     *
     * @return The notification's badge enabled.
     */
    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    /**
     * Returns whether the foreground option is enabled.
     *
     * @return The foreground option.
     */
    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    /**
     * Collects the option configurations set in the object as json and makes JSONObject.
     *
     * @return The JSONObject instance with set configurations.
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        // Unset ints are written as -2147483648. The JSON constructor reads that back as
        // NOT_CONFIGURED, so a round trip keeps them unset.
        JSONObject jsonObject = new JSONObject()
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs)
                .put("foregroundEnabled", foregroundEnabled)
                .put("badgeEnabled", badgeEnabled);

        if (vibratePattern != null) {
            // Arrays.toString gives text such as "[0, 250, 500]", which JSONArray parses back into
            // a numeric array. An empty pattern gives "[]" and stays empty.
            JSONArray vibratePatternArray = new JSONArray(Arrays.toString(vibratePattern));
            // The key is left out when the pattern is null, so reading the JSON back yields null,
            // not an empty array.
            jsonObject.putOpt("vibratePattern", vibratePatternArray);
        }
        if (sound != null) {
            jsonObject.putOpt("sound", sound.toString());
        }
        return jsonObject;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return A string listing all option values.
     */
    @Override
    public String toString() {
        return "ToastNotificationOptions{" +
                "priority=" + priority +
                ", smallIcon=" + smallIcon +
                ", color=" + color +
                ", lightColor=" + lightColor +
                ", lightOnMs=" + lightOnMs +
                ", lightOffMs=" + lightOffMs +
                ", vibratePattern=" + Arrays.toString(vibratePattern) +
                ", sound=" + sound +
                ", foregroundEnabled=" + foregroundEnabled +
                ", badgeEnabled=" + badgeEnabled +
                '}';
    }

    /**
     * {@code Builder} is a build tool for easy setting.
     */
    @SuppressWarnings("unused")
    public static class Builder {

        /**
         * The priority is turned into a channel importance by
         * NotificationUtils.getNotificationImportance when the channel is created or compared.
         */
        private int priority = 1;
        private int smallIcon = NOT_CONFIGURED;
        private int color = NOT_CONFIGURED;
        private int lightColor = NOT_CONFIGURED;
        private int lightOnMs = NOT_CONFIGURED;
        private int lightOffMs = NOT_CONFIGURED;
        private long[] vibratePattern;
        private Uri sound;
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;

        public Builder() {}

        /**
         * Creates a {@code ToastNotificationOptions} with the arguments supplied to this
         * builder.
         *
         * @return A new {@code ToastNotificationOptions}
         */
        public ToastNotificationOptions build() {
            return new ToastNotificationOptions(this);
        }

        /**
         * Set whether the badge will be displayed in the notification system.
         * <p>
         * The default is true.
         * </p>
         *
         * @param enable
         * @return This builder.
         */
        public Builder enableBadge(boolean enable) {
            this.badgeEnabled = enable;

            return this;
        }

        /**
         * Set whether the foreground option is enabled.
         * <p>
         * The default is false.
         * </p>
         *
         * @param enable
         * @return This builder.
         */
        public Builder enableForeground(boolean enable) {
            this.foregroundEnabled = enable;

            return this;
        }

        /**
         * Sets the notification color.
         *
         * @param color
         * @return This builder.
         */
        public Builder setColor(int color) {
            this.color = color;

            return this;
        }

        /**
         * Set notification blinked on, off interval and color.
         *
         * @param lightColor
         * @param lightOnMs
         * @param lightOffMs
         * @return This builder.
         */
        public Builder setLights(int lightColor, int lightOnMs,
                                 int lightOffMs) {
            // All three light values are set together. A lightColor of NOT_CONFIGURED leaves the
            // channel's light color untouched.
            this.lightColor = lightColor;
            this.lightOnMs = lightOnMs;
            this.lightOffMs = lightOffMs;

            return this;
        }

        /**
         * Sets default notification priority.
         * <p>
         * The default is 1.
         * </p>
         *
         * @param priority
         * @return This builder.
         */
        public Builder setPriority(int priority) {
            this.priority = priority;

            return this;
        }

        /**
         * Sets the small icon resource id.
         *
         * @param smallIcon
         * @return This builder.
         * @see ToastNotification#setDefaultOptions(Context, ToastNotificationOptions)
         */
        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;

            return this;
        }

        /**
         * Sets the sound resource of notification.
         *
         * @param context
         * @param soundResourceId
         * @return This builder.
         */
        public Builder setSound(Context context, int soundResourceId) {
            Uri soundResourceUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(soundResourceId))
                    .build();

            return setSound(soundResourceUri);
        }

        /**
         * Sets the sound path of notification.
         *
         * @param sound
         * @return This builder.
         */
        public Builder setSound(Uri sound) {
            this.sound = sound;

            return this;
        }

        /**
         * Sets the vibrate pattern that defined.
         * The first value indicates the delay, and the next value indicates the value that will be vibrating.
         *
         * @param vibratePattern
         * @return This builder.
         */
        public Builder setVibratePattern(long[] vibratePattern) {
            // The reference is stored as given. A null pattern means none is set.
            this.vibratePattern = vibratePattern;

            return this;
        }
    }
}
