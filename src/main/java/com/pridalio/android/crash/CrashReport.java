/*
 * Wraps one ExceptionLog made by an inner Builder. That Builder starts its ExceptionLog.Builder
 * with category "CRASH" and level FATAL, so every report has both. Each setter forwards to that
 * builder. The byte[] dump overload encodes the bytes to single-line Base64 and then takes the
 * String path.
 */
package com.pridalio.android.crash;

import android.util.Base64;

import com.pridalio.android.logger.LogLevel;

/**
 * A crash of the app, sent as a FATAL exception log of type "CRASH". A binary dump is sent as
 * Base64 text.
 */
public class CrashReport {

    private final ExceptionLog log;

    private CrashReport(ExceptionLog log) {
        this.log = log;
    }

    public ExceptionLog getExceptionLog() {
        return log;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * An instance field, so each CrashReport.Builder owns its own ExceptionLog.Builder.
         */
        private final ExceptionLog.Builder builder = new ExceptionLog.Builder()
                .setLogType("CRASH")
                .setLogLevel(LogLevel.FATAL);

        public Builder setLogMessage(String logMessage) {
            builder.setLogMessage(logMessage);
            return this;
        }

        public Builder setCrashStyle(String crashStyle) {
            builder.setCrashStyle(crashStyle);
            return this;
        }

        public Builder setCrashSymbolMethod(String crashSymbolMethod) {
            builder.setCrashSymbolMethod(crashSymbolMethod);
            return this;
        }

        public Builder setCrashDumpData(String crashDumpData) {
            builder.setCrashDumpData(crashDumpData);
            return this;
        }

        public Builder setCrashDumpData(byte[] crashDumpData) {
            // NO_WRAP leaves out line breaks; e.g. the bytes {0, 1, 2} become "AAEC".
            return setCrashDumpData(Base64.encodeToString(crashDumpData, Base64.NO_WRAP));
        }

        /**
         * build() on the inner builder returns a new ExceptionLog made by its copy constructor.
         */
        public CrashReport build() {
            return new CrashReport(builder.build());
        }
    }
}
