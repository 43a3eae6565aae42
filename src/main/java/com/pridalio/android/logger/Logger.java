/*
 * Wraps a LoggerEngine for callers. Each level method builds a LogEntry with that level, type,
 * message and user fields, then hands it to the engine, which filters and sends it on its own
 * thread. setUserField also goes straight to the engine, so a field set here reaches every later
 * log of this logger.
 */
package com.pridalio.android.logger;

import java.util.Map;

/**
 * An instance logger: logs of one app key, apart from {@link ToastLogger}'s. Made by
 * {@link LoggerManager}.
 */
public class Logger {

    private final LoggerEngine engine;

    Logger(LoggerEngine engine) {
        this.engine = engine;
    }

    public void log(LogEntry entry) {
        // Returns at once; the engine only queues the entry, and the result arrives through its
        // listener.
        engine.log(entry);
    }

    public void setUserField(String key, Object value) {
        // A null value removes the field in the engine.
        engine.setUserField(key, value);
    }

    public void debug(String logType, String message, Map<String, Object> userFields) {
        log(LogLevel.DEBUG, logType, message, userFields);
    }

    public void info(String logType, String message, Map<String, Object> userFields) {
        log(LogLevel.INFO, logType, message, userFields);
    }

    public void warn(String logType, String message, Map<String, Object> userFields) {
        log(LogLevel.WARN, logType, message, userFields);
    }

    public void error(String logType, String message, Map<String, Object> userFields) {
        log(LogLevel.ERROR, logType, message, userFields);
    }

    public void fatal(String logType, String message, Map<String, Object> userFields) {
        log(LogLevel.FATAL, logType, message, userFields);
    }

    private void log(LogLevel level, String logType, String message, Map<String, Object> userFields) {
        // The builder always sets the type, so a null logType stores null in place of the default
        // "NORMAL". A null userFields still receives the engine's fields later.
        log(LogEntry.newBuilder()
                .setLogType(logType)
                .setLogLevel(level)
                .setLogMessage(message)
                .setUserFields(userFields)
                .build());
    }
}
