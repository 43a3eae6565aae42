package com.pridalio.android.unity.logger;

import com.pridalio.android.logger.settings.LoggerSettings;

import java.util.Locale;

/**
 * Picks an instance logger's settings by the name that the engine sends; an unknown name gives
 * {@link LoggerSettings#CONSOLE}.
 */
public final class InstanceLoggerSettingsSelector {

    private InstanceLoggerSettingsSelector() {
    }

    public static LoggerSettings getSettings(String name) {
        for (LoggerSettings settings : LoggerSettings.values()) {
            if (settings.name().equals(name.toUpperCase(Locale.US))) {
                return settings;
            }
        }
        return LoggerSettings.CONSOLE;
    }
}
