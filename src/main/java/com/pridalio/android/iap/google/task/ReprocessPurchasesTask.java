/*
 * Base for tasks that replay owned purchases of one SKU type through processPurchase, collecting
 * one IapPurchaseResult per purchase instead of stopping at the first failure. For "inapp" the
 * legacy reprocessing results are appended too, and reprocessAllPurchases runs "inapp" then "subs"
 * while swallowing query failures.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.report.AbstractIapLogger;

import java.util.ArrayList;
import java.util.List;

abstract class ReprocessPurchasesTask<T> extends GoogleIapPurchaseTask<T> {
    ReprocessPurchasesTask(@NonNull GoogleIapClient client, @NonNull String opName, @Nullable IapAccount account) {
        super(client, opName, account);
    }

    ReprocessPurchasesTask(@NonNull GoogleIapClient client, @NonNull String opName, @Nullable IapAccount account, @Nullable AbstractIapLogger logger) {
        super(client, opName, account, logger);
    }

    @WorkerThread
    List<IapPurchaseResult> reprocessPurchases(@NonNull String type) throws IapException {
        // A failing purchase query throws out of this method; failures while processing a single
        // purchase are caught below and turned into results.
        final List<Purchase> purchaseList = queryPurchases(type);
        if (!purchaseList.isEmpty()) {
            reportSuccess("REPROCESS_PURCHASES", "Reprocess purchases(skuType: " + type + ", " + purchaseList.size() + " purchases).");
        }

        List<IapPurchaseResult> resultList = new ArrayList<>();
        for (Purchase purchase : purchaseList) {
            IapLog.d("GoogleIapTask", "Purchase: " + purchase);

            IapPurchaseResult result;
            try {
                // A null transaction lets processPurchase resolve the type itself.
                final IapPurchase purchaseResult = processPurchase(purchase, null);
                result = new IapPurchaseResult(IapResult.newSuccess(), purchaseResult);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);

                result = new IapPurchaseResult(e);
            }

            resultList.add(result);
        }

        // For "inapp" the legacy purchase records are also reprocessed. Their IapException becomes
        // one failure entry.
        if ("inapp".equals(type)) {
            try {
                final List<IapPurchaseResult> additionalResults = legacyReprocessor().createTask().call();
                // Legacy results come after the current purchases, so those results stay first in
                // the list.
                resultList.addAll(additionalResults);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);

                resultList.add(new IapPurchaseResult(e));
            }
        }

        return resultList;
    }

    List<IapPurchaseResult> reprocessAllPurchases() {
        final List<IapPurchaseResult> resultList = new ArrayList<>();
        // "inapp" runs first, which also reprocesses the legacy records, then "subs". A type
        // whose query throws adds nothing, and this method never throws IapException.
        for (final String type : new String[] { "inapp", "subs" }) {
            try {
                final List<IapPurchaseResult> results = reprocessPurchases(type);
                resultList.addAll(results);
            } catch (IapException e) {
                // Ignore it.
            }
        }

        return resultList;
    }
}
