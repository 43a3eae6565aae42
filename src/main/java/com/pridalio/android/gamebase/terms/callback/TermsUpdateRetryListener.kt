package com.pridalio.android.gamebase.terms.callback

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * Told when an update of the terms agreed before login could not be sent after login.
 */
interface TermsUpdateRetryListener {
    fun onTermsUpdateRetry(termsSeq: Int, termsVersion: String, updateTermsPayload: JSONObject, gbException: GamebaseException)
}
