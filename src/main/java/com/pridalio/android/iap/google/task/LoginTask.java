/*
 * Login runs a purchase reprocessing pass under the operation name LOGIN: execute only calls the
 * inherited reprocessAllPurchases and returns null, and call delegates to execute.
 */
package com.pridalio.android.iap.google.task;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.report.AbstractIapLogger;

/**
 * The login task.
 */
class LoginTask extends ReprocessPurchasesTask {

    LoginTask(GoogleIapClient service, IapAccount account) {
        super(service, "LOGIN", account);
    }

    LoginTask(GoogleIapClient service, IapAccount account, AbstractIapLogger logger) {
        super(service, "LOGIN", account, logger);
    }

    @Override
    public Object call() throws IapException {
        return execute();
    }

    /**
     * Any IapException from reprocessing propagates to the caller of execute.
     */
    public Void execute() throws IapException {
        IapLog.d(TAG, "Execute the login task.");

        reprocessAllPurchases();

        return null;
    }
}
