package com.pridalio.android.gamebase.iap.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest

internal const val IAP_PRODUCT_ID = "gamebase"

/**
 * Asks the platform server for the app's products, the valid ones and the invalid ones.
 */
class ProductListRequest : WebSocketRequest(
    IAP_PRODUCT_ID,
    "getProducts",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    3
) {
    fun requestName(): String = "getProducts"
}
