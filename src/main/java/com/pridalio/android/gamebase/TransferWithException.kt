/*
 * Middle transfer stage: holds the exception and, given the internal report, builds a
 * TransferWithReport carrying both into the final step.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

class TransferWithException(private val gbException: GamebaseException?) : (GamebaseInternalReport) -> ((Map<String, Any?>) -> ((String) -> Unit)) {
    override fun invoke(internalReport: GamebaseInternalReport) = TransferWithReport(gbException, internalReport)
}
