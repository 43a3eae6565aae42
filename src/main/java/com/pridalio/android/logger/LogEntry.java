package com.pridalio.android.logger;

import java.util.HashMap;
import java.util.Map;

/**
 * A log that a game submits. Its user fields travel under a key starting with '_', so the request
 * puts them at the top level of the sent log. The type is "NORMAL" unless one is set.
 */
public class LogEntry extends LogData {

    static final String KEY_USER_FIELDS = "_userFields";

    protected LogEntry() {
        setCategory("NORMAL");
    }

    public LogEntry(LogEntry entry) {
        super(entry);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void putField(String key, Object value) {
        put(key, value);
    }

    public void setUserFields(Map<String, ?> userFields) {
        put(KEY_USER_FIELDS, userFields == null ? null : new HashMap<String, Object>(userFields));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getUserFields() {
        return (Map<String, Object>) get(KEY_USER_FIELDS);
    }

    public static class Builder {
        private final LogEntry entry = new LogEntry();

        public Builder setLogType(String logType) {
            entry.setCategory(logType);
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            entry.setLevel(logLevel);
            return this;
        }

        public Builder setLogMessage(String logMessage) {
            entry.setMessage(logMessage);
            return this;
        }

        public Builder setUserFields(Map<String, ?> userFields) {
            entry.setUserFields(userFields);
            return this;
        }

        public LogEntry build() {
            return new LogEntry(entry);
        }
    }
}
