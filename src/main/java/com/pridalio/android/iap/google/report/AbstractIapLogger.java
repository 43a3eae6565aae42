/*
 * Defines how the Google service reports each step of an operation to a log. Subclasses implement
 * the four log overloads; reportError, reportSuccess and error only forward to them, passing the
 * operation as the task and the step as the action. of and create both return an IapLogger whose
 * config reads the client's settings on every call.
 */
package com.pridalio.android.iap.google.report;

import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapConfig;
import com.pridalio.android.iap.google.IapAccount;

/**
 * Reports each step of an operation: the operation is the log's task, the step its action.
 */
public abstract class AbstractIapLogger {

    public static AbstractIapLogger of(GoogleIapClient client) {
        return new IapLogger(new GoogleIapConfig(client));
    }

    /**
     * Same as of; each call makes a new logger and config, so loggers share nothing but the
     * client.
     */
    public static AbstractIapLogger create(GoogleIapClient client) {
        return of(client);
    }

    public abstract void log(String task, String action, String message, @Nullable IapAccount account);

    public abstract void log(String task, String action, String message, @Nullable IapAccount account,
                             @Nullable IapException e);

    public abstract void log(String task, String action, String message, @Nullable IapAccount account,
                             @Nullable IapException e, @Nullable IapLogData logData);

    public abstract void log(String task, String action, String message, @Nullable IapAccount account,
                             @Nullable IapLogData logData);

    public void reportError(String operation, String step, String message, @Nullable IapAccount account,
                            IapException e) {
        log(operation, step, message, account, e);
    }

    public void reportError(String operation, String step, String message, @Nullable IapAccount account,
                            IapException e, @Nullable IapLogData logData) {
        log(operation, step, message, account, e, logData);
    }

    /**
     * Success calls use the log overloads that take no exception.
     */
    public void reportSuccess(String operation, String step, String message, @Nullable IapAccount account) {
        log(operation, step, message, account);
    }

    public void reportSuccess(String operation, String step, String message, @Nullable IapAccount account,
                              @Nullable IapLogData logData) {
        log(operation, step, message, account, logData);
    }

    /**
     * Same as the five-argument reportError, with no log data.
     */
    public void error(String operation, String step, String message, @Nullable IapAccount account, IapException e) {
        reportError(operation, step, message, account, e);
    }
}
