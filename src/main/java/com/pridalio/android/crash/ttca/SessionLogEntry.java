/*
 * A log entry that marks a session. It has a fixed type and message, level NONE, and carries the
 * session ID in a single field.
 */
package com.pridalio.android.crash.ttca;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

/**
 * 세션 로그 데이터.
 */
public class SessionLogEntry extends LogEntry {
    private SessionLogEntry(Builder builder) {
        super(LogEntry.newBuilder()
                .setLogType("SESSION")
                .setLogLevel(LogLevel.NONE)
                .setLogMessage("SESSION")
                .build());

        // The ID is stored as a field after the base entry has been built, under the key
        // SessionID.
        putField("SessionID", builder.sessionId);
    }

    public static final class Builder {
        private String sessionId;

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionLogEntry build() {
            // Only null is rejected, so an empty session ID passes.
            Validate.notNull(sessionId, "Session id cannot be null.");
            return new SessionLogEntry(this);
        }
    }
}
