/*
 * The contract each store's purchase module meets: setters for user and debug mode, a listener for
 * purchase updates, initialize and isInitialized, product and purchase queries that answer through
 * listeners, a purchase flow launched from an Activity, a subscription status request, and
 * dispose.
 */
package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;

import app.iap.toastgb.adapter.base.SubscriptionsStatusListener;

/**
 * One store's purchase module. Every answer names the module's store code.
 */
public interface IapModule {

    void setUserId(String userId);

    void setDebugMode(boolean debugMode);

    String getStoreCode();

    void setPurchasesUpdatedListener(ToastGbIapPurchasesUpdatedListener listener);

    void initialize();

    boolean isInitialized();

    void requestProductDetails(Activity activity, ToastGbIapProductDetailsResponseListener listener);

    /**
     * Returns nothing and takes no listener, so the listener set through
     * setPurchasesUpdatedListener is the interface's only path for purchase results.
     */
    void launchPurchaseFlow(Activity activity, ToastGbIapPurchaseFlowParams params);

    void requestActivatedPurchases(Activity activity, ToastGbIapPurchasesResponseListener listener);

    void requestConsumablePurchases(Activity activity, ToastGbIapPurchasesResponseListener listener);

    void requestSubscriptionsStatus(Activity activity, boolean force, SubscriptionsStatusListener listener);

    void dispose();
}
