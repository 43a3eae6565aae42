package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 로그 중복 필터
 */
public class DuplicateLogFilter extends LogFilter {
    /**
     * 필터 종류 이름
     */
    private static final String FILTER_NAME = "DuplicateLogFilter";
    /**
     * 필터 보관 기본 크기
     */
    private static final int MAX_SIZE = 2048;
    /**
     * 필터 중복 기본 시간
     */
    private static final long DEFAULT_EXPIRY_MILLIS = 2000L;
    /**
     * Log Data Model 인스턴스
     */
    private final List<DuplicateEntry> entries=new ArrayList<>();
    /**
     * Log Data Entry 보관 최대 개수
     */
    private final int maxSize;
    /**
     * Log Data Entry 저장된 유효 만료 시간(밀리 세컨드)
     */
    private long expiryMillis;

    /**
     * Constructor
     *
     * @param maxSize      Log Data 개수
     * @param expiryMillis Log Data 생성시간 만료시간(밀리세컨드)
     * @param enabled      활성/비활성 설정 값
     */
    DuplicateLogFilter(int maxSize, long expiryMillis, boolean enabled) {
        super(FILTER_NAME, enabled);

        this.maxSize = maxSize;
        this.expiryMillis = expiryMillis;
    }

    DuplicateLogFilter(long expiryMillis, boolean enabled) {
        this(MAX_SIZE, expiryMillis, enabled);
    }

    public DuplicateLogFilter(boolean enabled) {
        this(MAX_SIZE, DEFAULT_EXPIRY_MILLIS, enabled);
    }

    /**
     * Logs missing type, level or message, or with createTime 0, skip duplicate checking and are
     * always accepted.
     */
    @FilterResult
    @Override
    public int filter(LogData logData) {
        // 활성/비활성 여부 확인
        if (!this.isEnabled()) return ACCEPT;
        // Log Data 각 내용들을 가져온다
        String logType = logData.getLogType();
        LogLevel logLevel = logData.getLogLevel();
        String logMessage = logData.getLogMessage();
        long createTime = logData.getCreateTime();

        if (logType==null||logLevel==null||logMessage==null||createTime==0L) return ACCEPT;

        long now = System.currentTimeMillis();

        // expired 된 엔트리들은 삭제
        Iterator<DuplicateEntry> iterator = this.entries.iterator();
        // Entries are kept in ascending createTime order, so pruning can stop at the first
        // unexpired one. Age is measured against wall-clock now, not the incoming log's time.
        while (iterator.hasNext()) {
            DuplicateEntry current = iterator.next();
            if (current.getCreateTime() < now - expiryMillis) {
                iterator.remove();
            } else {
                break;
            }
        }

        DuplicateEntry entry;
        // If hashing is unavailable, the log is accepted unchecked rather than dropped.
        try {
            entry=new DuplicateEntry(logType, logLevel, logMessage, createTime);
        } catch (NoSuchAlgorithmException e) {
            return ACCEPT;
        }

        // Matching uses only the type/level/message hash, so a repeat inside the window is denied
        // whatever its createTime. Denied repeats are not stored, so the window runs from the
        // first occurrence.
        if (this.entries.contains(entry)) {
            return DENY;
        }

        // At capacity the oldest entry, index 0 after sorting, is evicted before adding.
        if (entries.size() >= maxSize) {
            this.entries.remove(0);
        }
        this.entries.add(entry);
        // Re-sorting keeps createTime order when logs arrive out of order. Pruning and eviction
        // both depend on it.
        Collections.sort(entries, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareEntries((DuplicateEntry) o, (DuplicateEntry) o1);
            }
            public int compareEntries(DuplicateEntry entry1, DuplicateEntry entry2) {
                return entry1.compareCreateTime(entry2);
            }
        });

        return ACCEPT;
    }

    /**
     * Entries 요소들을 반환
     *
     * @return entries 요소들
     */
    @Override
    public String toString() {
        return this.entries.toString();
    }

    /**
     * 중복 로그 필터 로그 만료 시간 반환
     *
     * @return 중복 로그 필터 로그 만료 시간
     */
    long getExpiryMillis() {
        return expiryMillis;
    }

    /**
     * Applies from the next filter call. Entries already stored are pruned against the new window.
     */
    public void setExpiryMillis(long expiryMillis) {
        this.expiryMillis = expiryMillis;
    }
}
