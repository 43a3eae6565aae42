/*
 * Starts billing service setup and returns null; the listener supplied at construction is handed
 * to startSetup rather than any result being returned.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.util.Validate;

class SetupTask extends GoogleIapTask {
    // Fields

    private final IapService.SetupFinishedListener listener;

    // Constructor

    SetupTask(@NonNull GoogleIapClient client, @Nullable IapAccount account, @NonNull IapService.SetupFinishedListener listener) {
        super(client, "SETUP", account);

        this.listener = listener;
    }

    SetupTask(@NonNull GoogleIapClient client, @Nullable IapAccount account, @Nullable AbstractIapLogger logger, @NonNull IapService.SetupFinishedListener listener) {
        super(client, "SETUP", account, logger);

        this.listener = listener;
    }

    // Callable

    @Override
    public Object call() throws IapException {
        return execute();
    }

    // The setup operation.

    /**
     * Starts the in-app billing service setup. Must be called on the UI thread.
     *
     * @return Always null
     */
    public Void execute() throws IapException {
        // The UI-thread check runs before startSetup is reached.
        Validate.runningOnUiThread();

        startSetup(listener);

        return null;
    }
}
