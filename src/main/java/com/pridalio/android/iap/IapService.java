/*
 * Declares the operations an app performs against one store: setup, product and purchase queries,
 * subscription status, purchase flows and disposal. Queries answer through a listener passed with
 * each call, while launchPurchaseFlow returns nothing and its outcome arrives through
 * PurchasesUpdatedListener. Each listener receives an IapResult that the caller checks before
 * using the lists.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import java.util.List;

/**
 * One store's in-app purchase service. IapServices builds it from an IapConfiguration; the
 * listeners are answered on the UI thread.
 */
public interface IapService {

    interface SetupFinishedListener {
        void onSetupFinished(IapResult result);
    }

    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(IapResult result,
                                      List<IapProductDetails> productDetailsList,
                                      List<IapProduct> invalidProducts);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(IapResult result, List<IapPurchase> purchases);
    }

    interface SubscriptionsStatusResponseListener {
        void onSubscriptionsStatusResponse(IapResult result, List<IapSubscriptionStatus> statusList);
    }

    /**
     * Receives every finished purchase flow and every purchase updated by the store.
     */
    interface PurchasesUpdatedListener {
        /**
         * Each element carries its own result, so one call can report some purchases as verified
         * and others as failed.
         */
        void onPurchasesUpdated(List<IapPurchaseResult> results);
    }

    void startSetup(SetupFinishedListener listener);

    void queryProductDetails(Activity activity, ProductDetailsResponseListener listener);

    /**
     * With no listener parameter, the outcome comes only through PurchasesUpdatedListener.
     */
    void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params);

    void queryActivatedPurchases(Activity activity, PurchasesResponseListener listener);

    void queryConsumablePurchases(Activity activity, PurchasesResponseListener listener);

    void querySubscriptionsStatus(Activity activity, boolean includeExpiredSubscriptions,
                                  SubscriptionsStatusResponseListener listener);

    void dispose();

    void setUserId(String userId);

    String getUserId();
}
