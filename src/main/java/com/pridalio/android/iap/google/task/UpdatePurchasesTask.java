/*
 * Turns one batch of purchase updates from the billing client into a list of per-purchase results.
 * The task first checks the batch's overall result and then the list itself. If either is bad, it
 * reports the error and returns a single failure entry. Otherwise it reports success and runs each
 * purchase through the inherited processing step. It keeps successes that belong to the current
 * account, and failures only when a transaction is attached. The result and the list are fixed at
 * construction, and call simply runs updatePurchases.
 */
package com.pridalio.android.iap.google.task;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.google.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

class UpdatePurchasesTask extends GoogleIapPurchaseTask {

    private final IapResult result;
    private final List<GoogleIapClient.UpdatedPurchase> updatedPurchases;

    UpdatePurchasesTask(
            GoogleIapClient iapClient,
            IapAccount purchase,
            IapResult result,
            List<GoogleIapClient.UpdatedPurchase> updatedPurchases
    ) {
        super(iapClient, "UPDATE_PURCHASES", purchase);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * The two constructors differ only in whether a logger is handed to the base task. Both tag
     * the task "UPDATE_PURCHASES".
     */
    UpdatePurchasesTask(
            GoogleIapClient iapClient,
            IapAccount purchase,
            AbstractIapLogger iapLogger,
            IapResult result,
            List<GoogleIapClient.UpdatedPurchase> updatedPurchases
    ) {
        super(iapClient, "UPDATE_PURCHASES", purchase, iapLogger);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    @Override
    public Object call() throws IapException {
        return updatePurchases();
    }

    public List<IapPurchaseResult> updatePurchases()
            throws IapException
    {
        IapLog.d("GoogleIapTask", "Execute the purchases updating task.\n" +
                        "resultCode: " + result.getCode() + "\n" +
                        "resultMessage: " + result.getMessage() + "\n" +
                        "updatedPurchases: " + updatedPurchases
        );

        // The summary counts a null list as 0 purchases, so it can be built before the null check
        // below and used by all three report calls.
        final String info = "Update purchase(code: " + result.getCode() +
                ", message: " + result.getMessage() + ", " +
                (updatedPurchases != null ? updatedPurchases.size() : 0) +
                " purchases).";

        final List<IapPurchaseResult> resultList = new ArrayList<>();

        // This check runs before the null-list check. A failed result with a null list therefore
        // yields the result's own failure entry, not NULL_UPDATE_PURCHASES.
        if (result.isFailure()) {
            reportError("UPDATE_PURCHASES", info, IapExceptions.newException(result));

            resultList.add(new IapPurchaseResult(result));
            return resultList;
        }

        if (updatedPurchases == null) {
            reportError("UPDATE_PURCHASES", info, IapExceptions.NULL_UPDATE_PURCHASES);

            resultList.add(new IapPurchaseResult(IapExceptions.NULL_UPDATE_PURCHASES));
            return resultList;
        }

        // This point is reached only with a successful result and a non-null list. An empty list
        // reports success and returns an empty result list.
        reportSuccess("UPDATE_PURCHASES", info);

        for (GoogleIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d("GoogleIapTask", "Updated purchase: " + updatedPurchase);

            final Purchase purchase = updatedPurchase.getPurchase();

            final Transaction transaction = updatedPurchase.getTransaction();
            try {
                final IapPurchase finishedPurchase = processPurchase(purchase, transaction);
                // A processed purchase whose user ID is not the account from requireUserId is
                // dropped without a log entry. The returned list can therefore be shorter than the
                // input.
                if (requireUserId().isAccountId(finishedPurchase.getUserId())) {
                    resultList.add(new IapPurchaseResult(
                            IapResults.SUCCESS, finishedPurchase
                    ));
                }
            } catch (IapException iapException) {
                IapLog.e("GoogleIapTask", "Failed to purchase: " + iapException);

                // A failure without a transaction is only logged and left out of the list. Only
                // IapException is caught here; other exceptions leave the loop and the method.
                if (transaction != null) {
                    resultList.add(new IapPurchaseResult(iapException));
                }
            }
        }

        IapLog.d("GoogleIapTask", "Purchases updating task finished: " + resultList);

        return resultList;
    }

}
