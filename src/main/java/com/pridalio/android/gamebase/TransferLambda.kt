/*
 * Transfer-account report entry: captures the exception, which may be null, in a
 * TransferWithException that next takes the internal report.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

object TransferLambda : (GamebaseException?) -> ((GamebaseInternalReport) -> ((Map<String, Any?>) -> ((String) -> Unit))) {
    override fun invoke(gbException: GamebaseException?) = TransferWithException(gbException)
}
