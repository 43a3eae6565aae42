/*
 * Carries a failed BillingResult through the blocking billing calls as a checked exception.
 */
package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * A failed billing call, with the store's result.
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = -3514722650474291839L;

    private final BillingResult billingResult;

    public BillingException(BillingResult billingResult) {
        // A response code of 3 with the debug text "x" gives the message "3: x".
        super(billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
        this.billingResult = billingResult;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }
}
