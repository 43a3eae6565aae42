/*
 * Queries subscription statuses for the current user, optionally including expired ones, and
 * reports success only when the list is non-empty. The includeExpired flag is fixed at
 * construction and passed straight to querySubscriptionsStatus on each execute.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.google.report.IapLogData;

import java.util.List;

class QuerySubscriptionsStatusTask extends GoogleIapTask {
    // Fields

    private final boolean includeExpired;

    // Constructor

    QuerySubscriptionsStatusTask(@NonNull GoogleIapClient client, @Nullable IapAccount account, @Nullable AbstractIapLogger logger, boolean includeExpired) {
        super(client, "QUERY_SUBSCRIPTIONS_STATUS", account, logger);

        this.includeExpired = includeExpired;
    }

    QuerySubscriptionsStatusTask(@NonNull GoogleIapClient client, @Nullable IapAccount account, boolean includeExpired) {
        super(client, "QUERY_SUBSCRIPTIONS_STATUS", account);

        this.includeExpired = includeExpired;
    }

    // Callable

    @Override
    public Object call() throws IapException {
        return execute();
    }

    // The implementation of the subscriptions status query operation.

    /**
     * Executes the query for subscriptions status.
     *
     * @return The subscriptions status query results
     * @throws IapException Thrown when the subscriptions status query fails
     */
    @WorkerThread
    public List<IapSubscriptionStatus> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the subscriptions status query task.");

        // The user check runs before the query, so any failure it raises stops the task without
        // querying.
        checkUserId();

        final List<IapSubscriptionStatus> statusList = querySubscriptionsStatus(includeExpired);

        IapLog.d("GoogleIapTask", "Subscriptions status query was successful: " + statusList);
        // An empty list is returned as is, with no success report.
        if (!statusList.isEmpty()) {
            final IapLogData logData = IapLogData.builder().setSubscriptionStatuses(statusList).build();
            reportSuccess("QUERY_SUBSCRIPTIONS_STATUS", "Subscriptions status query was successful(" + statusList.size() + " purchases).", logData);
        }

        return statusList;
    }
}
