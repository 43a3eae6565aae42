package com.pridalio.android.gamebase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears the store app's broadcast that the user's purchases changed (the manifest names its
 * action) and hands it to [GamebaseToastIap.onReceivedBroadcast].
 */
class PurchaseUpdatedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = GamebaseToastIap.onReceivedBroadcast(context, intent)
}
