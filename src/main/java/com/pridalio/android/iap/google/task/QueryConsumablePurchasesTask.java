package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.google.report.IapLogData;

import java.util.List;

/**
 * Extends ReprocessPurchasesTask to reuse reprocessPurchases before querying.
 */
class QueryConsumablePurchasesTask extends ReprocessPurchasesTask {
    // Constructor

    QueryConsumablePurchasesTask(@NonNull GoogleIapClient client, @Nullable IapAccount account) {
        super(client, "QUERY_CONSUMABLE_PURCHASES", account);
    }

    QueryConsumablePurchasesTask(@NonNull GoogleIapClient client, @Nullable IapAccount account, @Nullable AbstractIapLogger logger) {
        super(client, "QUERY_CONSUMABLE_PURCHASES", account, logger);
    }

    // Callable

    @Override
    public Object call() throws IapException {
        return execute();
    }

    // The implementation of the consumable purchase query operation.

    /**
     * Executes the query for consumable purchases.
     *
     * <p>
     * In-app purchases are reprocessed before the query.
     *
     * @return The consumable purchase query results
     * @throws IapException Thrown when the query for consumable purchases fails
     */
    @WorkerThread
    public List<IapPurchase> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the consumable purchases query task.");

        checkUserId();

        // In-app purchases are reprocessed first so that consumables completed here show up in the
        // query below. Per-purchase failures are dropped, but a failed purchase query ends execute
        // with that exception.
        reprocessPurchases("inapp");

        List<IapPurchase> IapPurchases = queryConsumablePurchases();

        IapLog.d("GoogleIapTask", "Consumable purchases query was successful: " + IapPurchases);
        // Success is reported only when at least one consumable purchase is found.
        if (!IapPurchases.isEmpty()) {
            final IapLogData logData = IapLogData.builder().setPurchases(IapPurchases).build();
            reportSuccess("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + IapPurchases.size() + " purchases).", logData);
        }

        return IapPurchases;
    }
}
