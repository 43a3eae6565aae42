package com.pridalio.android.logger;

import com.pridalio.android.logger.filter.LogFilter;

/**
 * Told what became of each log: kept for sending, sent, dropped by a filter, or failed.
 */
public interface ToastLoggerListener {
    void onSave(LogEntry log);

    void onSuccess(LogEntry log);

    void onFilter(LogEntry log, LogFilter filter);

    void onError(LogEntry log, Exception error);
}
