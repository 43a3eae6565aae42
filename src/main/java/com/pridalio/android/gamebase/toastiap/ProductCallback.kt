/*
 * Links a socket response for a single product lookup back to a suspended coroutine. onResponse
 * checks the transport exception, then a missing response, then whether the response is valid, in
 * that order. Each path resumes the continuation once and returns, with either the parsed product
 * or an error.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.DataResult
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.socket.GamebaseSocket
import com.pridalio.android.gamebase.iap.request.ProductRequest
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes [continuation] with the product of a single product response.
 */
internal class ProductCallback(
    private val productId: String,
    private val continuation: Continuation<DataResult<GamebaseToastIap.GamebaseProduct, GamebaseException>>,
    private val request: ProductRequest
) : ResponseCallback {

    override fun onResponse(socket: GamebaseSocket, result: Response?, exception: GamebaseException?) {

        Logger.v("GamebaseToastIap", "getProductWithGamebaseProductIdRequest($productId) : $result")

        // A transport failure is passed on unchanged as the result's error, with no product.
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

        // An invalid response becomes an exception tagged with the GamebaseToastIap class name and
        // this request's name.
        if (!result.isValid()) {
            continuation.resume(
                DataResult(
                    null,
                    result.toException("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", request.requestName())
                )
            )
            return
        }

        // If parsing gives null, or a response with no product, the coroutine resumes with null
        // data and the exception that passed the first check.
        val response = GamebaseToastIap.GamebaseProductResponse.from(result.toString())

        continuation.resume(DataResult(response?.product, exception))
    }
}
