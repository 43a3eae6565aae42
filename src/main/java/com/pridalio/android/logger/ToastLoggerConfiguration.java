package com.pridalio.android.logger;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

/**
 * ToastLogger Configuration
 */
public class ToastLoggerConfiguration {

    /**
     * Immutable once built. The values are copied from the Builder when build() runs.
     */
    private final String appKey;
    private final ServiceZone serviceZone;
    private final boolean crashReporterEnabled;

    private ToastLoggerConfiguration(final Builder builder) {
        appKey = builder.appKey;
        serviceZone = builder.serviceZone;
        crashReporterEnabled = builder.crashReporterEnabled;
    }

    /**
     * Returns {@code ToastLoggerConfiguration.Builder}.
     *
     * @return a {@code ToastLoggerConfiguration} builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns {@code ToastLoggerConfiguration.Builder} with {@code projectKey}.
     *
     * @param appKey the appKey.
     * @return a {@code ToastLoggerConfiguration} builder.
     */
    public static Builder newBuilder(final String appKey) {
        // The key is not checked here; build() rejects a null or empty key.
        return new Builder().setProjectKey(appKey);
    }

    /**
     * Returns the AppKey.
     *
     * @return the appKey.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the project key.
     *
     * @return the project key.
     * @deprecated Use {@link #getAppKey()}.
     */
    @Deprecated
    public String getProjectKey() {
        // Returns the same field as getAppKey.
        return appKey;
    }

    /**
     * Returns the {@link ServiceZone}.
     *
     * @return the {@link ServiceZone}.
     */
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Returns the {@code crashReporterEnabled} flag.
     *
     * @return the {@code crashReporterEnabled} flag.
     */
    public boolean isEnabledCrashReporter() {
        return crashReporterEnabled;
    }

    /**
     * {@code ToastLoggerConfiguration} builder.
     */
    public static class Builder {

        private String appKey;
        /**
         * Defaults are the REAL zone with crash reporting on, unless changed before build().
         */
        private ServiceZone serviceZone = ServiceZone.REAL;
        private boolean crashReporterEnabled = true;

        private Builder() {
        }

        /**
         * Returns {@link ToastLoggerConfiguration}.
         *
         * @return the ToastLoggerConfiguration.
         */
        public ToastLoggerConfiguration build() {
            // Both checks run on every build, so a builder with no key cannot produce a
            // configuration. A null zone passed to setServiceZone fails here, not later.
            Validate.notNullOrEmpty(appKey, "AppKey cannot be null or empty.");
            Validate.notNull(serviceZone, "Logger service zone cannot be null.");
            return new ToastLoggerConfiguration(this);
        }

        /**
         * Set AppKey property.
         *
         * @param appKey the appKey.
         * @return a {@code ToastLoggerConfiguration} Builder.
         */
        public Builder setAppKey(final String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Enables or disables the crash reporter. The default value is true.
         * @param enableCrashReporter flag
         * @return a {@code ToastLoggerConfiguration} Builder.
         */
        public Builder setEnabledCrashReporter(boolean enableCrashReporter) {
          crashReporterEnabled = enableCrashReporter;
          return this;
        }

        /**
         * Set project key.
         *
         * @param projectKey the project ID.
         * @return a {@code ToastLoggerConfiguration} Builder.
         * @deprecated Use {@link #setAppKey(String)}.
         */
        @Deprecated
        public Builder setProjectKey(final String projectKey) {
            // Writes the same field as setAppKey, so whichever of the two is called last wins.
            this.appKey = projectKey;
            return this;
        }

        /**
         * Set logger service zone.
         *
         * @param serviceZone the default service zone is {@link ServiceZone#REAL REAL}.
         * @return a {@code ToastLoggerConfiguration} Builder.
         */
        public Builder setServiceZone(final ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

    }

}
