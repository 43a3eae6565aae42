/*
 * Gives GamebaseToastIap a suspending lookup of purchasable item details that hands the activity
 * and item type to suspendRequestProductDetails and returns its DataResult as is.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.DataResult
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType

internal suspend fun GamebaseToastIap.requestIapSdkProducts(
    activity: Activity,
    requestItemType: RequestItemType
): DataResult<List<PurchasableItem>, GamebaseException> =
    suspendRequestProductDetails(activity, requestItemType)
