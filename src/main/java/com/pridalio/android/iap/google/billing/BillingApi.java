/*
 * Wraps the store's billing client behind one interface for the Google service. The Builder
 * returns a GoogleBillingClient for the given context. Four operations come in two forms: an async
 * one that reports through a listener, and a blocking one that returns the value or throws
 * BillingException with the store's result, or InterruptedException when the waiting thread is
 * interrupted. Purchase flows started by launchBillingFlow report to the listener set through
 * setPurchasesUpdatedListener.
 */
package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * The store's billing connection (GoogleBillingClient). The blocking calls must not run on the UI
 * thread; the others run on it.
 */
public interface BillingApi {

    final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BillingApi build() {
            // Each build call creates a separate client.
            return new GoogleBillingClient(context);
        }
    }

    interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    interface PurchasesQueryListener {
        void onResult(BillingResult result, List<Purchase> purchases);
    }

    void setPurchasesUpdatedListener(PurchasesUpdatedListener listener);

    void startSetup(SetupListener listener);

    void endConnection();

    int getConnectionState();

    int getBillingVersion();

    /**
     * Returns nothing; the purchase's outcome reaches the listener given to
     * setPurchasesUpdatedListener, so that listener has to be in place before a flow starts.
     */
    void launchBillingFlow(Activity activity, BillingFlowParams params);

    void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    List<SkuDetails> querySkuDetailsBlocking(SkuDetailsParams params) throws BillingException, InterruptedException;

    void queryPurchasesAsync(String skuType, PurchasesQueryListener listener);

    /**
     * skuType is the store's product kind, the same string the async form takes.
     */
    List<Purchase> queryPurchasesBlocking(String skuType) throws BillingException, InterruptedException;

    void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    void acknowledgePurchaseBlocking(AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    void consume(ConsumeParams params, ConsumeResponseListener listener);

    /**
     * Returns normally only on success, so a caller gets the store's code for any failure from the
     * caught exception's BillingResult.
     */
    void consumeBlocking(ConsumeParams params) throws BillingException, InterruptedException;
}
