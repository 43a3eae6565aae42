/*
 * Adapts a three-argument product-details callback into a coroutine resumption. It merges the
 * received lists according to the request type, then resumes the waiting continuation with that
 * list and any error.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.DataResult
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ProductDetailsCallback(
    private val requestType: RequestItemType,
    private val cont: Continuation<DataResult<List<PurchasableItem>, GamebaseException>>,
) : (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit {
    override fun invoke(
        validList: List<PurchasableItem>?,
        invalidList: List<PurchasableItem>?,
        error: GamebaseException?,
    ) {
        // Null lists count as empty. ALL appends the invalid items after the valid ones and keeps
        // duplicates, so 2 valid and 1 invalid give 3 items with the valid ones first.
        val list: Collection<PurchasableItem> = when (requestType) {
            RequestItemType.ONLY_VALID -> {
                validList ?: emptySet()
            }

            RequestItemType.ALL -> {
                (validList ?: emptySet()) + (invalidList ?: emptySet())
            }
        }
        // Resumes even when an error is present, so the caller may get a possibly empty list
        // together with the error.
        cont.resume(DataResult(list.toList(), error))
    }
}
