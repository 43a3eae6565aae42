/*
 * Given an internal report, picks either the reportWithLevel chain or ReportIndexUserFields, whose
 * functions discard every argument.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.logger.LogLevel

class ReportIndexWithLevel(private val logLevel: LogLevel) : (GamebaseInternalReport) -> ((Map<String, Any?>) -> ((String) -> ((String) -> ((String) -> Unit)))) {
    /**
     * The specific-user flag is read at this call, so when the flag is off, every later call
     * reports nothing.
     */
    override fun invoke(internalReport: GamebaseInternalReport): (Map<String, Any?>) -> ((String) -> ((String) -> ((String) -> Unit))) =
        when (internalReport.isSpecificUserFlagEnabled()) {
            true -> reportWithLevel.invoke(logLevel).invoke(internalReport)
            else -> ReportIndexUserFields
        }
}
