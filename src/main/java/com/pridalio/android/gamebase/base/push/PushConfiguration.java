/*
 * Holds a user's push settings: whether push is on, daytime and night-time ad consent, and a
 * display language code. Instances come from the public constructors, from a Builder, or from a
 * data container whose JSON text is parsed by fromJson. The fields are public and can be changed
 * after creation.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONObject;

public class PushConfiguration extends ValueObject {

    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;
    public String displayLanguageCode;

    private PushConfiguration() {
    }

    private PushConfiguration(Builder builder) {
        this.pushEnabled = builder.pushEnabled;
        this.adAgreement = builder.adAgreement;
        this.adAgreementNight = builder.adAgreementNight;
        this.displayLanguageCode = builder.displayLanguageCode;
    }

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        applyValues(pushEnabled, adAgreement, adAgreementNight, null);
    }

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
        applyValues(pushEnabled, adAgreement, adAgreementNight, displayLanguageCode);
    }

    /**
     * Returns null for null data, for JSON without an "agreePush" key, and for any parse failure.
     * Otherwise it always returns a config with push enabled and no language code. Example:
     * {"agreePush":"night"} gives pushEnabled true, adAgreement false and adAgreementNight true.
     */
    private static PushConfiguration fromJson(String data) {
        if (data == null) {
            return null;
        }

        // Push starts enabled and both ad flags start off. A value that is not DAY, NIGHT or ALL
        // therefore still yields a config with both ad flags false.
        Builder builder = PushConfiguration.newBuilder(true, false, false);
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (!jsonObject.has("agreePush")) {
                return null;
            }

            String adAgreement = jsonObject.getString("agreePush");
            // The value match ignores case, so "day", "Day" and "DAY" all count as DAY.
            if (adAgreement.equalsIgnoreCase("DAY")) {
                builder.enableAdAgreement(true);
            } else if (adAgreement.equalsIgnoreCase("NIGHT")) {
                builder.enableAdAgreementNight(true);
            } else if (adAgreement.equalsIgnoreCase("ALL")) {
                builder.enableAdAgreement(true).enableAdAgreementNight(true);
            }

            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            // The raw input is logged with the message. The caller only sees null, so it cannot
            // tell invalid JSON from a missing key.
            Logger.w("PushConfiguration", "PushConfiguration.from(" + data + ")\n : " + e.getMessage());
            return null;
        }
    }

    /**
     * A null container gives null. Otherwise its data string goes to fromJson, so a null data
     * string also ends as null.
     */
    public static PushConfiguration from(GamebaseDataContainer dataContainer) {
        if (dataContainer == null) {
            return null;
        }

        return fromJson(dataContainer.getData());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        return new Builder(pushEnabled, adAgreement, adAgreementNight);
    }

    /**
     * The public constructors fill the fields through this method. The three-argument constructor
     * passes null for the language code.
     */
    void applyValues(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
        this.displayLanguageCode = displayLanguageCode;
    }

    /**
     * newBuilder() with no arguments starts with every flag false and no language code. build()
     * copies the current values into a new object, so later setter calls do not change configs
     * that were already built.
     */
    public static class Builder {
        private boolean pushEnabled;
        private boolean adAgreement;
        private boolean adAgreementNight;
        private String displayLanguageCode = null;

        private Builder() {
        }

        private Builder(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
            this.pushEnabled = pushEnabled;
            this.adAgreement = adAgreement;
            this.adAgreementNight = adAgreementNight;
        }

        public PushConfiguration build() {
            return new PushConfiguration(this);
        }

        /**
         * Each setter returns the same builder, which lets fromJson chain enableAdAgreement and
         * enableAdAgreementNight for ALL.
         */
        public Builder enableAdAgreement(boolean adAgreement) {
            this.adAgreement = adAgreement;
            return this;
        }

        public Builder enableAdAgreementNight(boolean adAgreementNight) {
            this.adAgreementNight = adAgreementNight;
            return this;
        }

        public Builder enablePush(boolean pushEnabled) {
            this.pushEnabled = pushEnabled;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }
    }
}
