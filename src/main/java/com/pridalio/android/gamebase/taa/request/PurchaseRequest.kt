package com.pridalio.android.gamebase.taa.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import org.json.JSONObject

/**
 * Tells the platform server that the payment [paymentSeq] is complete. The game user data goes
 * along when the game has set any.
 */
class PurchaseRequest(paymentSeq: String, userData: GameUserData?, baseInfo: GamebaseBaseInfo) : WebSocketRequest(
    TAA_PRODUCT_ID, "completePurchase", baseInfo.serverApiVersion, baseInfo.appId, baseInfo.accessToken, 3
) {
    init {
        addPayload("baseInfo", JSONObject(baseInfo.toJsonString()))
        addPayload("paymentSeq", paymentSeq)
        userData?.let { addPayload("userData", JSONObject(it.toJsonString())) }
    }
}
