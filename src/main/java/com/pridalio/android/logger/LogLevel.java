package com.pridalio.android.logger;

import java.util.Locale;

/**
 * Log levels, from the least to the most severe. NONE ranks above every level, so a level filter
 * never drops a log that carries no level of its own (such as a session log).
 */
public enum LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL, NONE;

    /**
     * Returns the level named by {@code name}, in any case, or {@code defaultLevel} for a null or
     * unknown name.
     */
    public static LogLevel toLevel(String name, LogLevel defaultLevel) {
        if (name != null) {
            for (LogLevel level : values()) {
                if (level.name().equals(name.toUpperCase(Locale.US))) {
                    return level;
                }
            }
        }
        return defaultLevel;
    }

    /**
     * The rank of this level; a more severe level has a higher rank.
     */
    public int priority() {
        return ordinal();
    }

    public boolean isLessPriorityThan(LogLevel other) {
        return priority() < other.priority();
    }
}
