/*
 * Builds a setGameUserData request to the taa product, nesting the base info and the user data as
 * JSON objects.
 */
package com.pridalio.android.gamebase.taa.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import org.json.JSONObject

/**
 * Product id shared by the taa requests, LevelUpRequest and PurchaseRequest included.
 */
internal const val TAA_PRODUCT_ID = "taa"

/**
 * Sends the game user data to the platform server.
 */
class UserDataRequest(userData: GameUserData, baseInfo: GamebaseBaseInfo) : WebSocketRequest(
    TAA_PRODUCT_ID, "setGameUserData", baseInfo.serverApiVersion, baseInfo.appId, baseInfo.accessToken, 3
) {
    init {
        addPayload("baseInfo", JSONObject(baseInfo.toJsonString()))
        addPayload("userData", JSONObject(userData.toJsonString()))
    }
}
