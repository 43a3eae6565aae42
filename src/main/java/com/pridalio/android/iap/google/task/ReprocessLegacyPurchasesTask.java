/*
 * Reprocesses purchases saved in the local PurchaseLogDatabase: each record's Purchase goes
 * through processPurchase, and the record is deleted when processing succeeds or fails with code
 * 8. Every record yields one IapPurchaseResult, so per-record failures are returned rather than
 * thrown.
 */
package com.pridalio.android.iap.google.task;

import android.content.Context;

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
import com.pridalio.android.iap.google.legacy.PurchaseLogDatabase;
import com.pridalio.android.iap.google.report.AbstractIapLogger;

import java.util.ArrayList;
import java.util.List;

class ReprocessLegacyPurchasesTask extends GoogleIapPurchaseTask {
    // Fields

    private final Context context;

    // Constructor

    ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient client, @NonNull String opName, @Nullable IapAccount account) {
        super(client, opName, account);

        // The context is taken from the client at construction and used to open the database on
        // each execute.
        this.context = client.getContext();
    }

    ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient client, @NonNull String opName, @Nullable IapAccount account, @Nullable AbstractIapLogger logger) {
        super(client, opName, account, logger);

        this.context = client.getContext();
    }

    // Callable

    @Override
    public Object call() throws IapException {
        return execute();
    }

    // The legacy purchases reprocessing operation.

    /**
     * Reprocesses the legacy purchases stored in the database.
     *
     * @return The legacy purchases reprocessing results
     */
    @WorkerThread
    public List<IapPurchaseResult> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the legacy purchases reprocessing task.");

        final PurchaseLogDatabase database = new PurchaseLogDatabase(context);
        // A null record list and an empty one both end in an empty result list, with no report
        // sent.
        final List<PurchaseLogDatabase.PurchaseRecord> records = database.getPurchases();
        IapLog.d("GoogleIapTask", (records != null ? records.size() : 0) + " legacy purchases exist.");

        final List<IapPurchaseResult> resultList = new ArrayList<>();
        if (records != null) {
            if (!records.isEmpty()) {
                reportSuccess("REPROCESS_LEGACY_PURCHASES", "Reprocess legacy purchases(" + records.size() + " purchases).");
            }

            for (PurchaseLogDatabase.PurchaseRecord record : records) {
                final Purchase purchase = record.getPurchase();
                IapLog.d("GoogleIapTask", "Legacy purchase: " + purchase);

                IapPurchaseResult result;
                // A null transaction makes processPurchase resolve one from the purchase; an
                // IapException becomes a failed result and the loop moves on to the next record.
                try {
                    final IapPurchase iapPurchase = processPurchase(purchase, null);
                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    IapLog.e("GoogleIapTask", "Failed to reprocess legacy purchase: " + e);

                    result = new IapPurchaseResult(e);
                }

                // Delete the record on success or on error code 8.
                if (result.isSuccess() || result.getCode() == 8) {
                    final String paymentSeq = record.getPaymentSeq();
                    IapLog.d("GoogleIapTask", "Delete the legacy purchase(" + paymentSeq + ") in the database.");
                    reportSuccess("REPROCESS_LEGACY_PURCHASES", "Delete the legacy purchase(" + paymentSeq + ") in the database.");

                    database.deletePurchase(paymentSeq);
                }

                // Results follow record order, one per record, whether or not the record was
                // deleted.
                resultList.add(result);
            }
        }

        IapLog.d("GoogleIapTask", "Legacy purchases reprocessing task finished: " + resultList);
        return resultList;
    }
}
