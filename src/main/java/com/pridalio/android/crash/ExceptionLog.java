/*
 * Extends LogEntry with crash fields. Its Builder writes the category, level and message through
 * LogEntry's setters. It puts the crash style, symbol method, dump data, session id and
 * transaction id under fixed keys with the same names. The Builder edits one ExceptionLog, and
 * build() returns new ExceptionLog(log) from the copy constructor.
 */
package com.pridalio.android.crash;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;

import java.util.Map;

/**
 * A log of an exception or a crash: a {@link LogEntry} with the crash's style, symbol method and
 * dump, and the session and transaction it belongs to.
 */
public class ExceptionLog extends LogEntry {

    /**
     * Protected, so only this class's Builder and subclasses can start from an empty log.
     */
    protected ExceptionLog() {
    }

    public ExceptionLog(ExceptionLog log) {
        super(log);
    }

    public static class Builder {
        /**
         * The one instance this builder edits; each setter stores its value right away, so the
         * last value set for a key wins.
         */
        protected final ExceptionLog log = new ExceptionLog();

        public Builder setLogType(String logType) {
            // The log type is stored as LogEntry's category; CrashReport sets it to "CRASH".
            log.setCategory(logType);
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            log.setLevel(logLevel);
            return this;
        }

        public Builder setLogMessage(String logMessage) {
            log.setMessage(logMessage);
            return this;
        }

        public Builder setCrashStyle(String crashStyle) {
            // Stored with put under the key "crashStyle", as each crash and session field below is
            // under its own name.
            log.put("crashStyle", crashStyle);
            return this;
        }

        public Builder setCrashSymbolMethod(String crashSymbolMethod) {
            log.put("crashSymbolMethod", crashSymbolMethod);
            return this;
        }

        public Builder setCrashDumpData(String crashDumpData) {
            log.put("crashDumpData", crashDumpData);
            return this;
        }

        public Builder setSessionId(String sessionId) {
            log.put("sessionId", sessionId);
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            log.put("transactionId", transactionId);
            return this;
        }

        public Builder setUserFields(Map<String, ?> userFields) {
            // User fields go through LogEntry.setUserFields, not put.
            log.setUserFields(userFields);
            return this;
        }

        public ExceptionLog build() {
            return new ExceptionLog(log);
        }
    }
}
