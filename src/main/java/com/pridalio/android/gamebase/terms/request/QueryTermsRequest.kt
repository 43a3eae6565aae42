package com.pridalio.android.gamebase.terms.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * Asks the platform server for the terms that apply to this user (or to the device before login).
 */
class QueryTermsRequest(userId: String?) : WebSocketRequest(
    TERMS_PRODUCT_ID,
    "queryTerms",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    TERMS_RETRY_COUNT
) {
    val requestName: String = "queryTerms"

    init {
        addParameter("userId", userId)
    }
}

internal const val TERMS_PRODUCT_ID = "gamebase"
internal const val TERMS_RETRY_COUNT = 3
