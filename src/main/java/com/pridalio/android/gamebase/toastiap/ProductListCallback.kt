/*
 * Links a socket response for a product list back to a suspended coroutine. The same three checks
 * as the single-product callback run in order: transport exception, missing response, then
 * validity. Each check resumes with an error. On success, the parsed lists are combined according
 * to the requested RequestItemType.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.DataResult
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.socket.GamebaseSocket
import com.pridalio.android.gamebase.iap.request.ProductListRequest
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes [continuation] with the products of a product list response.
 */
internal class ProductListCallback(
    private val type: GamebaseToastIap.RequestItemType,
    private val continuation: Continuation<DataResult<List<GamebaseToastIap.GamebaseProduct>, GamebaseException>>,
    private val request: ProductListRequest
) : ResponseCallback {
    override fun onResponse(socket: GamebaseSocket, result: Response?, exception: GamebaseException?) {

        Logger.v("GamebaseToastIap", "getGamebaseProducts($type) : $result")

        // A transport failure resumes with that exception and no list.
        if (!Gamebase.isSuccess(exception)) {
            continuation.resume(DataResult(null, exception))
            return
        }

        // A response that passed the exception check but has no body becomes an empty-response
        // error.
        if (result == null) {
            continuation.resume(DataResult(null, IapErrors.emptyResponse()))
            return
        }

        // An invalid response becomes an exception carrying the GamebaseToastIap class name and
        // the request's name.
        if (!result.isValid()) {
            continuation.resume(
                DataResult(
                    null,
                    result.toException("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", request.requestName())
                )
            )
            return
        }

        val response = GamebaseToastIap.GamebaseProductListResponse.from(result.toString())
        // ONLY_VALID returns just products. ALL puts invalidProducts after them, so 3 valid and 2
        // invalid products give a 5-item list with the valid ones first. A missing section counts
        // as empty, so a body that fails to parse gives an empty list, not null.
        val list = when (type) {
            GamebaseToastIap.RequestItemType.ONLY_VALID -> response?.products ?: emptyList()
            GamebaseToastIap.RequestItemType.ALL -> (response?.products
                ?: emptyList()) + (response?.invalidProducts ?: emptyList())
        }

        // The exception passed here is the one already accepted by Gamebase.isSuccess.
        continuation.resume(DataResult(list, exception))
    }
}
