/*
 * Gives GamebaseToastIap a suspending product lookup that passes the requested item type straight
 * to suspendRequestProducts and returns its result unchanged.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.DataResult
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProduct
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType

/**
 * Suspends until the delegate completes.
 */
internal suspend fun GamebaseToastIap.requestGbServerProducts(
    requestItemType: RequestItemType
): DataResult<List<GamebaseProduct>, GamebaseException> =
    suspendRequestProducts(requestItemType)
