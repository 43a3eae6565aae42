/*
 * Builds a traceLevelUp request to the taa product, using the API version, app id and access token
 * the base info holds at construction.
 */
package com.pridalio.android.gamebase.taa.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import org.json.JSONObject

/**
 * Sends a level-up, with the game user data it changed, to the platform server.
 */
class LevelUpRequest(levelUpData: LevelUpData, userData: GameUserData, baseInfo: GamebaseBaseInfo) : WebSocketRequest(
    TAA_PRODUCT_ID, "traceLevelUp", baseInfo.serverApiVersion, baseInfo.appId, baseInfo.accessToken, 3
) {
    /**
     * Each part is re-parsed from its JSON text into a JSONObject so it nests as an object rather
     * than a string. JSONObject throws if that text is not an object.
     */
    init {
        addPayload("baseInfo", JSONObject(baseInfo.toJsonString()))
        addPayload("userData", JSONObject(userData.toJsonString()))
        addPayload("levelUpData", JSONObject(levelUpData.toJsonString()))
    }
}
