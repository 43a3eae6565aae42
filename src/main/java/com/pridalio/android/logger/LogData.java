package com.pridalio.android.logger;

import java.util.HashMap;
import java.util.Map;

/**
 * One log as it is sent: a map of fields, of which the type, level, message and creation time are
 * the ones the filters read. The creation time is set when the object is made.
 */
public class LogData extends HashMap<String, Object> {

    static final String KEY_LOG_TYPE = "logType";
    static final String KEY_LOG_LEVEL = "logLevel";
    static final String KEY_LOG_MESSAGE = "logMessage";
    static final String KEY_CREATE_TIME = "createTime";

    public LogData() {
        put(KEY_CREATE_TIME, System.currentTimeMillis());
    }

    public LogData(Map<String, Object> data) {
        super(data);
    }

    public void setCategory(String category) {
        put(KEY_LOG_TYPE, category);
    }

    public void setLevel(LogLevel level) {
        put(KEY_LOG_LEVEL, level == null ? null : level.name());
    }

    public void setMessage(String message) {
        put(KEY_LOG_MESSAGE, message);
    }

    public void setField(String key, Object value) {
        put(key, value);
    }

    public String getLogType() {
        return (String) get(KEY_LOG_TYPE);
    }

    public LogLevel getLogLevel() {
        return LogLevel.toLevel((String) get(KEY_LOG_LEVEL), null);
    }

    public String getLogMessage() {
        return (String) get(KEY_LOG_MESSAGE);
    }

    public long getCreateTime() {
        Object time = get(KEY_CREATE_TIME);
        return time instanceof Long ? (Long) time : 0L;
    }
}
