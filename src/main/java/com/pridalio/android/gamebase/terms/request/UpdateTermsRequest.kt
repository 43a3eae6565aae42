/*
 * Builds the websocket request that submits a user's terms answers. termsSeq and userId go in as
 * parameters, and each top-level key of the given payload becomes one payload entry.
 */
package com.pridalio.android.gamebase.terms.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import org.json.JSONObject

/**
 * Sends the user's answers to the terms with the given sequence; payload is
 * {"contents":[{"termsContentSeq", "agreed"}]}.
 */
class UpdateTermsRequest(termsSeq: Int, userId: String, payload: JSONObject) : WebSocketRequest(
    TERMS_PRODUCT_ID,
    "updateTerms",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    TERMS_RETRY_COUNT
) {
    val requestName: String = "updateTerms"

    init {
        addParameter("termsSeq", termsSeq)
        addParameter("userId", userId)
        // Copies only one level of keys, so the "contents" array is passed on as a single value
        // under its key.
        payload.keys().forEach { addPayload(it, payload.get(it)) }
    }
}
