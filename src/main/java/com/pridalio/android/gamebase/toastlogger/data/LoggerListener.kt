package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Told what became of each log of Gamebase.Logger: kept for sending, sent, dropped by a filter, or
 * failed.
 */
interface LoggerListener {
    fun onSave(logEntry: LogEntry)

    fun onSuccess(logEntry: LogEntry)

    fun onFilter(logEntry: LogEntry, logFilter: LogFilter)

    fun onError(logEntry: LogEntry, exception: GamebaseException)
}
