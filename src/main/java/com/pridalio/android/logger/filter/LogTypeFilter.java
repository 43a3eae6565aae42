/*
 * Denies records whose log type appears in a configurable set and accepts all others. The set is a
 * CopyOnWriteArraySet, which drops duplicates and lets filter() iterate over a snapshot while
 * other threads add or remove types.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LogTypeFilter extends LogFilter {
    private static final String FILTER_NAME = "LogTypeFilter";
    private final Set<String> types = new CopyOnWriteArraySet<>();

    LogTypeFilter(String name, String type, boolean enabled) {
        // A null type turns into a null list, which leaves the set empty, so every record is
        // accepted.
        this(name, type != null ? Collections.singletonList(type) : null, enabled);
    }

    public LogTypeFilter(String name, List<String> types, boolean enabled) {
        super(name, enabled);

        if (types != null) {
            this.types.addAll(types);
        }
    }

    LogTypeFilter(String type, boolean enabled) {
        this(FILTER_NAME, type, enabled);
    }

    LogTypeFilter(List<String> types, boolean enabled) {
        this(FILTER_NAME, types, enabled);
    }

    public LogTypeFilter(boolean enabled) {
        // The cast picks the single-type constructor, because a bare null also fits the List
        // overload.
        this(FILTER_NAME, (String) null, enabled); // 모호한 reference 때문에 cast
    }

    private void setType(String type) {
        setTypes(type != null ? Collections.singletonList(type) : null);
    }

    @FilterResult
    @Override
    public int filter(LogData logData) {
        // 필터가 비활성화 된 경우 accept
        if (!isEnabled()) {
            return ACCEPT;
        }

        // 리스트가 비어있거나 리스트값 중 일치하는 값이 없으면 accept 있으면 deny
        for (String type : types) {
            // Comparing from the stored type means a record with a null log type never matches and
            // is accepted.
            if (type.equals(logData.getLogType())) {
                return DENY;
            }
        }
        return ACCEPT;
    }

    List<String> getTypes() {
        // Returns null rather than an empty list when no types are set. Otherwise it returns a
        // copy, so changing it does not touch the filter.
        return types.isEmpty() ? null : new ArrayList<String>(types);
    }

    void addType(String type) {
        this.types.add(type);
    }

    public void setTypes(List<String> types) {
        // Clearing and refilling are two separate steps, so a concurrent filter() call in between
        // can see an empty set and accept the record.
        if (!this.types.isEmpty()) {
            this.types.clear();
        }

        if (null != types) {
            this.types.addAll(types);
        }
    }

    void removeType(String type) {
        this.types.remove(type);
    }

    void addTypes(List<String> types) {
        this.types.addAll(types);
    }
}
