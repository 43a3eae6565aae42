/*
 * Fixes the log level for index reporting and returns a ReportIndexWithLevel that waits for the
 * internal report.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.logger.LogLevel

object ReportIndexLogLevel : (LogLevel) -> ((GamebaseInternalReport) -> ((Map<String, Any?>) -> ((String) -> ((String) -> ((String) -> Unit))))) {
    override fun invoke(logLevel: LogLevel) = ReportIndexWithLevel(logLevel)

}
