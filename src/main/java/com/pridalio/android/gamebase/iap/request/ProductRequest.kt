/*
 * Builds the getProduct request for one product, with the shared IAP product id, the server API
 * version, the app id and the current access token.
 */
package com.pridalio.android.gamebase.iap.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * Asks the platform server for one product by its gamebaseProductId.
 */
class ProductRequest(gamebaseProductId: String) : WebSocketRequest(
    IAP_PRODUCT_ID,
    "getProduct",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    3
) {
    init {
        // The product id is the only parameter this request adds.
        addParameter("gamebaseProductId", gamebaseProductId)
    }

    fun requestName(): String = "getProduct"
}
