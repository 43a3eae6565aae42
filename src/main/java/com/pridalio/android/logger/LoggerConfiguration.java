package com.pridalio.android.logger;

import com.pridalio.android.ServiceZone;

/**
 * The configuration of an instance logger: an app key and a service zone, checked as
 * {@link ToastLoggerConfiguration} checks them. Instance loggers report no crashes.
 */
public class LoggerConfiguration {

    private final ToastLoggerConfiguration configuration;

    private LoggerConfiguration(ToastLoggerConfiguration configuration) {
        this.configuration = configuration;
    }

    public String getAppKey() {
        return configuration.getAppKey();
    }

    public ServiceZone getServiceZone() {
        return configuration.getServiceZone();
    }

    public static class Builder {
        private final ToastLoggerConfiguration.Builder builder =
                ToastLoggerConfiguration.newBuilder().setEnabledCrashReporter(false);

        public Builder setAppKey(String appKey) {
            builder.setAppKey(appKey);
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            builder.setServiceZone(serviceZone);
            return this;
        }

        public LoggerConfiguration build() {
            return new LoggerConfiguration(builder.build());
        }
    }
}
