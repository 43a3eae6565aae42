package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

object PurchaseExceptionLambda : (GamebaseException?) -> ((GamebaseInternalReport) -> ((Map<String, Any?>) -> ((String) -> ((String) -> ((String) -> Unit))))) {
    /**
     * The level and the failure fields both come from the same exception, which may be null.
     */
    override fun invoke(gbException: GamebaseException?) = reportByResult.invoke(gbException)
}
