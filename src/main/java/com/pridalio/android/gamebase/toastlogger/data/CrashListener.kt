package com.pridalio.android.gamebase.toastlogger.data

/**
 * Gives the fields that the game adds to a crash report, asked for when the crash happens.
 */
interface CrashListener {
    fun getUserFields(): Map<String, Any?>
}
