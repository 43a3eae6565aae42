/*
 * Curried purchase report entry that fixes the log level by delegating directly to
 * reportWithLevel.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.logger.LogLevel

object PurchaseLogLevelLambda : (LogLevel) -> ((GamebaseInternalReport) -> ((Map<String, Any?>) -> ((String) -> ((String) -> ((String) -> Unit))))) {
    override fun invoke(logLevel: LogLevel) = reportWithLevel.invoke(logLevel)
}
