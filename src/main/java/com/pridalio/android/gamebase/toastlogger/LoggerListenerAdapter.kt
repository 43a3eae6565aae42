/*
 * Adapts the logger library's ToastLoggerListener callbacks to the game's LoggerListener. Each
 * library log is wrapped in a new LogEntry, and each filter becomes a LogFilter that keeps only
 * the filter's name. Error callbacks are turned into GamebaseExceptions before they are passed on.
 */
package com.pridalio.android.gamebase.toastlogger

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.ToastLoggerListener
import com.pridalio.android.logger.filter.LogFilter as ToastLogFilter
import com.pridalio.android.logger.LogEntry as ToastLogEntry

/**
 * Hands the logger's news about each log on to the game's [LoggerListener] in Gamebase's types.
 */
internal class LoggerListenerAdapter(private val listener: LoggerListener) : ToastLoggerListener {
    override fun onSave(log: ToastLogEntry) = listener.onSave(LogEntry(log))

    override fun onSuccess(log: ToastLogEntry) = listener.onSuccess(LogEntry(log))

    override fun onFilter(log: ToastLogEntry, filter: ToastLogFilter) =
        listener.onFilter(LogEntry(log), LogFilter(filter.name))

    /**
     * The library's exception becomes the cause of a SOCKET_ERROR in the GamebaseToastLogger
     * domain, whatever kind of failure it was.
     */
    override fun onError(log: ToastLogEntry, error: Exception) = listener.onError(
        LogEntry(log),
        GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", GamebaseError.SOCKET_ERROR, error)
    )
}
