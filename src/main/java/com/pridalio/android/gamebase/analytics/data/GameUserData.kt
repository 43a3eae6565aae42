package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * What the game tells analytics about its user. Printed as JSON.
 */
class GameUserData(var userLevel: Int?) : ValueObject() {
    /**
     * Takes every value that [other] has set; the values it leaves unset stay as they are.
     */
    fun mergeWith(other: GameUserData) {
        other.userLevel?.let { userLevel = it }
    }

    fun toMap(): Map<String, Any?> = mapOf("userLevel" to userLevel)
}
