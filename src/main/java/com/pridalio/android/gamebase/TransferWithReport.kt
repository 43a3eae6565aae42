/*
 * Final transfer stage: feeds the exception, the report and the user fields to reportByResult with
 * the fixed strings "Auth" and "TransferAccount", leaving one string argument for the caller.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

class TransferWithReport(private val gbException: GamebaseException?, private val internalReport: GamebaseInternalReport) : (Map<String, Any?>) -> ((String) -> Unit) {
    override fun invoke(userFields: Map<String, Any?>): (String) -> Unit {
        return reportByResult.invoke(gbException).invoke(internalReport).invoke(userFields).invoke("Auth").invoke("TransferAccount")
    }
}
