/*
 * Declares one empty marker and five callback kinds, one per analytics result: game user data,
 * level-up, payment, purchase and errors. Every parameter is nullable, so each callback must
 * handle missing values.
 */
package com.pridalio.android.gamebase.taa.listener

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Told of what GamebaseAnalytics sends; a listener hears the results of the kinds it implements.
 */
interface AnalyticsListener

interface UserDataListener : AnalyticsListener {
    fun onGameUserDataResult(taaUserLevel: Int?, gameUserData: GameUserData?, gbException: GamebaseException?)
}

interface LevelUpListener : AnalyticsListener {
    fun onLevelUpDataResult(taaUserLevel: Int?, levelUpData: LevelUpData?, gbException: GamebaseException?)
}

interface PaymentListener : AnalyticsListener {
    fun onPaymentResult(taaUserLevel: Int?, paymentSeq: String?, gbException: GamebaseException?)
}

interface PurchaseListener : AnalyticsListener {
    /**
     * Carries the whole purchase: the IAP app key and store code, the item and product ids, the
     * payload, the receipt, the user level and an exception.
     */
    fun onPurchaseFinished(
        iapAppKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        gbException: GamebaseException?
    )
}

interface ErrorListener : AnalyticsListener {
    fun onError(message: String?)
}
