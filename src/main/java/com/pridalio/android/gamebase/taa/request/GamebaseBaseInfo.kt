package com.pridalio.android.gamebase.taa.request

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Who sends the analytics requests: the app, and the user once logged in.
 */
class GamebaseBaseInfo(
    val appId: String?,
    val appVersion: String?,
    val serverApiVersion: String?
) : ValueObject() {
    var userId: String? = null
    var accessToken: String? = null
    var idPCode: String? = null
    var thirdIdPCode: String? = null
}
