/*
 * Lets a worker thread wait for a billing callback. The callback calls setResult, which stores the
 * result and value under the lock and wakes any waiter. await then returns the value, or throws a
 * BillingException on timeout or on a non-OK response.
 */
package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Blocks until a billing result is set and then returns the value.
 *
 * @param <T> The type of value
 */
class BlockingResult<T> {
    private final Object lock = new Object();

    private BillingResult result;

    private T value;

    private final long timeoutMillis;

    BlockingResult() {
        this(0);
    }

    BlockingResult(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    T await() throws BillingException, InterruptedException {
        synchronized (lock) {
            if (result == null) {
                // A timeout of 0, the default constructor's value, waits with no time limit.
                lock.wait(timeoutMillis);
            }
        }

        // A result still null after the wait means it timed out.
        if (result == null) {
            throw new BillingException(BillingResults.TIMEOUT);
        }

        if (BillingResultUtil.isFailure(result)) {
            throw new BillingException(result);
        }

        return value;
    }

    void setResult(BillingResult result, T value) {
        synchronized (lock) {
            this.result = result;
            this.value = value;
            lock.notifyAll();
        }
    }
}
