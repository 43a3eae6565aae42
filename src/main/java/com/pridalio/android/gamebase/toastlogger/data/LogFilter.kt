package com.pridalio.android.gamebase.toastlogger.data

/**
 * The logger's filter that dropped a log, by its name.
 */
class LogFilter(val name: String) {
    override fun toString(): String = name
}
