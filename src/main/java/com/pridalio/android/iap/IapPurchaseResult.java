/*
 * Pairs an IapResult's code, message and cause with the verified purchase, which is null when the
 * result is built from a result alone or from an IapException.
 */
package com.pridalio.android.iap;

/**
 * The result for one purchase: the verified purchase on success, none on failure.
 */
public class IapPurchaseResult extends IapResult {
    private final IapPurchase purchase;

    public IapPurchaseResult(IapResult result) {
        this(result, null);
    }

    public IapPurchaseResult(IapResult result, IapPurchase purchase) {
        super(result);
        this.purchase = purchase;
    }

    public IapPurchaseResult(IapException exception) {
        // Takes only the exception's result, so getPurchase returns null.
        this(exception.getResult());
    }

    public IapPurchase getPurchase() {
        return purchase;
    }

    @Override
    public String toString() {
        return "IapPurchaseResult(" + getCode() + ", " + getMessage() + ", " + purchase + ")";
    }
}
