/*
 * The base type for log filters. Each subclass decides ACCEPT or DENY for a record in filter().
 * The base holds a fixed name and a mutable enabled flag that subclasses check themselves.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class LogFilter {

    /**
     * The result codes returned by filter(). DENY means the record should be dropped.
     */
    public static final int ACCEPT = 0;
    public static final int DENY = 1;

    /**
     * Marks int values meant to be ACCEPT or DENY. Its source-only retention means nothing
     * enforces it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterResult {
    }

    private final String name;

    private boolean enabled;
    /**
     * @param name    필터 구분 명
     * @param enabled 활성/비활성 설정 값
     */
    public LogFilter(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @FilterResult
    public abstract int filter(LogData logData);

    public String getName() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
