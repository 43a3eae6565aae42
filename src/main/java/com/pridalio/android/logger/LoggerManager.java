package com.pridalio.android.logger;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.settings.LoggerSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the instance loggers, one per app key.
 */
public class LoggerManager {

    private static final LoggerManager INSTANCE = new LoggerManager();

    private final Map<String, Logger> loggers = new HashMap<>();

    private LoggerManager() {
    }

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the logger of the configuration's app key, with settings from the settings server.
     *
     * @throws IllegalStateException if that app key has a logger already.
     */
    public synchronized Logger newLogger(Context context, LoggerConfiguration configuration) {
        if (loggers.containsKey(configuration.getAppKey())) {
            throw new IllegalStateException("A logger for " + configuration.getAppKey() + " exists already.");
        }
        return add(context, configuration.getAppKey(), LoggerSettings.CONSOLE, configuration.getServiceZone());
    }

    /**
     * Makes the logger of the app key unless it exists; false if it could not be made.
     */
    public synchronized boolean createLogger(Context context, String appKey, LoggerSettings settings,
                                             ServiceZone zone) {
        try {
            if (!loggers.containsKey(appKey)) {
                add(context, appKey, settings, zone);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private Logger add(Context context, String appKey, LoggerSettings settings, ServiceZone zone) {
        Logger logger = new Logger(new LoggerEngine(context.getApplicationContext(), appKey, zone, settings, false));
        loggers.put(appKey, logger);
        return logger;
    }

    public synchronized Logger getLogger(String appKey) {
        return loggers.get(appKey);
    }
}
