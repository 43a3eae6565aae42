/*
 * Creates the bridge's own GamebaseExceptions, all under one domain. Two NOT_INITIALIZED errors
 * differ only by message, and a SOCKET_ERROR covers an empty response. Each call returns a new
 * exception.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * The errors of the purchase bridge itself, in GamebaseToastIap's domain.
 */
internal object IapErrors {
    /**
     * Setting the domain to GamebaseToastIap's full class name makes these errors read as that
     * class's.
     */
    private const val DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"

    fun purchasableNotInitialized(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "The purchase module is not initialized.")

    fun webSocketNotInitialized(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "The web socket is not initialized.")

    fun emptyResponse(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.SOCKET_ERROR, "The response is empty.")
}
