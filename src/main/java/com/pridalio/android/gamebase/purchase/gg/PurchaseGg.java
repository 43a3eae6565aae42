package com.pridalio.android.gamebase.purchase.gg;

/**
 * The Google Play store module (store code GG, package GoogleBuildInfo.PACKAGE_NAME). Its presence
 * tells PurchaseIAPAdapter, which looks it up by name, that this build can sell through the store.
 */
public final class PurchaseGg {
    private PurchaseGg() {
    }
}
