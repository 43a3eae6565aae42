package com.pridalio.android.gamebase.base.purchase

import android.app.Activity

/**
 * What the purchase module needs to start: the IAP app key, the store ids from the console
 * (store code to store app id), the store in use, the server zone and the launching sandbox flag.
 */
data class GamebaseToastIapConfiguration(
    val activity: Activity,
    val appKey: String,
    val storeIdMap: Map<String, String>,
    val storeCode: String,
    val zoneType: String,
    val isLaunchingSandbox: Boolean
)
