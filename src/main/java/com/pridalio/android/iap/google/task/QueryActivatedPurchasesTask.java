package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.google.report.IapLogData;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries activated subscriptions, first processing subscription purchases that the activated list
 * does not yet contain.
 */
class QueryActivatedPurchasesTask extends GoogleIapPurchaseTask {
    // Constructor

    QueryActivatedPurchasesTask(@NonNull GoogleIapClient client, @Nullable IapAccount account) {
        super(client, "QUERY_ACTIVATED_PURCHASES", account);
    }

    QueryActivatedPurchasesTask(@NonNull GoogleIapClient client, @Nullable IapAccount account, @Nullable AbstractIapLogger logger) {
        super(client, "QUERY_ACTIVATED_PURCHASES", account, logger);
    }

    // Callable

    @Override
    public Object call() throws IapException {
        return execute();
    }

    // Internal logic

    List<Purchase> excludeActivated(@NonNull List<Purchase> purchaseList, @NonNull List<IapPurchase> activatedPurchaseList) {
        // Purchases are matched only by product id, so one activated entry for a SKU excludes
        // every purchase with that SKU. Input order is kept.
        final List<Purchase> preparedPurchases = new ArrayList<>();
        for (Purchase purchase : purchaseList) {
            boolean alreadyActivated = false;
            for (IapPurchase activatedPurchase : activatedPurchaseList) {
                if (activatedPurchase.getProductId().equals(purchase.getSku())) {
                    alreadyActivated = true;
                    break;
                }
            }

            if (!alreadyActivated) {
                preparedPurchases.add(purchase);
            }
        }

        return preparedPurchases;
    }

    // The implementation of the activated purchase query operation.

    /**
     * Executes the query for the activated purchase list.
     *
     * <p>
     * Subscription purchases that are not activated yet are processed first.
     *
     * @return The activated purchase query results
     * @throws IapException Thrown when the query for activated purchases fails
     */
    @WorkerThread
    public List<IapPurchase> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the activated purchase query task.");

        // A user id is required before any purchase is queried or processed.
        checkUserId();

        // Only subscription purchases are considered here.
        final List<Purchase> purchaseList = queryPurchases("subs");

        // Exclude purchases which are already activated.
        List<IapPurchase> activatedPurchaseList = queryActivatedPurchases();
        final List<Purchase> preparedPurchases = excludeActivated(purchaseList, activatedPurchaseList);

        // Process unprocessed purchases.
        for (Purchase purchase : preparedPurchases) {
            // A failing purchase is skipped so the rest are still processed; it simply stays
            // missing from the activated list.
            try {
                processPurchase(purchase, null);
            } catch (IapException e) {
                // Ignore the failure and continue with the next purchase.
            }
        }

        // The second query is skipped when nothing was processed, since the first result is still
        // current.
        if (!preparedPurchases.isEmpty()) {
            // Query again to include the newly processed purchases.
            activatedPurchaseList = queryActivatedPurchases();
        }

        IapLog.d("GoogleIapTask", "Activated purchases query was successful: " + activatedPurchaseList);
        // Success is reported only for a non-empty result.
        if (!activatedPurchaseList.isEmpty()) {
            final IapLogData logData = IapLogData.builder().setPurchases(activatedPurchaseList).build();
            reportSuccess("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" + activatedPurchaseList.size() + " purchases).", logData);
        }

        return activatedPurchaseList;
    }
}
