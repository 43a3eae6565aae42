package com.pridalio.android.gamebase

/**
 * Accepts every remaining argument and ignores it, so nothing is ever reported.
 */
object ReportIndexUserFields : (Map<String, Any?>) -> ((String) -> ((String) -> ((String) -> Unit))) {
    // Used when the report is not for a specific user: nothing is reported.
    override fun invoke(it: Map<String, Any?>): (String) -> ((String) -> ((String) -> Unit)) = { _ -> { _ -> { _ -> } } }
}
