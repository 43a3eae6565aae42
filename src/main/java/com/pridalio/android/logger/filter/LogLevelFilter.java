/*
 * Drops records whose level ranks below a configured threshold. The threshold is DEBUG unless it
 * is given in the constructor or changed through setLevel.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

public class LogLevelFilter extends LogFilter {
    private static final String FILTER_NAME = "LogLevelFilter";
    private static final LogLevel DEFAULT_LEVEL = LogLevel.DEBUG;
    private LogLevel level;

    LogLevelFilter(LogLevel level, boolean enabled) {
        this(FILTER_NAME, level, enabled);
    }

    LogLevelFilter(String name, LogLevel level, boolean enabled) {
        super(name, enabled);

        this.level = level;
    }

    public LogLevelFilter(boolean enabled) {
        this(FILTER_NAME, DEFAULT_LEVEL, enabled);
    }

    @FilterResult
    @Override
    public int filter(LogData logData) {
        LogLevel logLevel = logData.getLogLevel();
        // A record without a level is always accepted, and so is every record while the filter is
        // disabled.
        if (logLevel == null || !isEnabled()) {
            return ACCEPT;
        }
        // The threshold itself passes. Only levels of strictly lower priority than level are
        // denied, as decided by LogLevel.isLessPriorityThan.
        return logLevel.isLessPriorityThan(level) ? DENY : ACCEPT;
    }

    LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }
}
