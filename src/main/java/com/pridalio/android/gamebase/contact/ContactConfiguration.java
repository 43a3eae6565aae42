package com.pridalio.android.gamebase.contact;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration information to be set to use the contact function.
 */
public class ContactConfiguration {
    private String         mUserName       = null;
    /**
     * Stores the caller's map by reference, so later changes to that map show through in the
     * configuration.
     */
    private Map<String, String> mExtraData = null;
    private String         mAdditionalURL  = null;

    /**
     * A builder to create a {@link ContactConfiguration} object.<br/>
     */
    public static class Builder {
        private String         mUserName       = null;
        private Map<String, String> mExtraData = null;
        private String         mAdditionalURL  = null;

        /**
         * Creates an instance of the Builder class.
         */
        private Builder() {
        }

        /**
         * Creates a {@link ContactConfiguration} object with the options set based on the {@link ContactConfiguration.Builder}.
         * @return {@link ContactConfiguration}
         */
        public ContactConfiguration build() {
            // Builds from the current field values, so the builder can be changed and built again
            // without affecting earlier results. Only the extra data map is shared between them.
            return new ContactConfiguration(this);
        }

        /**
         * Sets an additional URL.
         * @param url User defined url
         */
        public Builder setAdditionalURL(String url) {
            mAdditionalURL = url;
            return this;
        }

        /**
         * Sets user defined extra data.
         * @param  extraData User defined extra data (key/value pair)
         */
        public Builder setExtraData(Map<String, String> extraData) {
            // null is allowed and reads back as an empty map.
            mExtraData = extraData;
            return this;
        }

        /**
         * Sets the user name.
         * @param  userName User name
         */
        public Builder setUserName(String userName) {
            mUserName = userName;
            return this;
        }
    }

    /**
     * Fields that were never set stay null. Only getExtraData replaces null.
     */
    private ContactConfiguration(Builder builder) {
        mUserName = builder.mUserName;
        mExtraData = builder.mExtraData;
        mAdditionalURL = builder.mAdditionalURL;
    }

    /**
     * Creates an instance of the Builder class.<br/>
     * @return {@link ContactConfiguration.Builder}
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the additional URL.
     *
     * @return Additional url
     */
    public String getAdditionalURL() {
        // Returns null if no additional URL was set.
        return mAdditionalURL;
    }

    /**
     * Returns user defined extra data, or an empty map if none was set.
     *
     * @return Extra data (key/value pair)
     */
    public Map<String, String> getExtraData() {
        Map<String, String> extraData = mExtraData;
        // When no map was set, each call returns a new empty map, so entries put into it are not
        // kept. When a map was set, the stored map itself is returned and changes to it alter this
        // configuration.
        return extraData == null ? new HashMap<>() : extraData;
    }

    /**
     * Returns user name.
     *
     * @return User name
     */
    public String getUserName() {
        // Returns null if no user name was set.
        return mUserName;
    }
}
