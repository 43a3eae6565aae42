package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings of the SDK's own stability log: its logger app key (and version), whether it is on for
 * everyone or for chosen users, and the lowest level sent (a LogLevel name).
 */
public class LaunchingStability extends ValueObject {
    String appKey;
    long appKeyVersion;
    boolean useFlag;
    boolean useFlagSpecificUser;
    String logLevel;
    long initFailCount;

    public String getAppKey() {
        return appKey;
    }

    public long getAppKeyVersion() {
        return appKeyVersion;
    }

    public boolean isUseFlag() {
        return useFlag;
    }

    public boolean isUseFlagSpecificUser() {
        return useFlagSpecificUser;
    }

    public String getLogLevel() {
        return logLevel;
    }

    /**
     * How many initialize failures in a row make one FAILED_MULTIPLE_TIMES report.
     */
    public long getInitFailCount() {
        return initFailCount;
    }
}
