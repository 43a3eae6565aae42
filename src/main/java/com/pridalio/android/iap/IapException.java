/*
 * Checked exception built from an IapResult. The result supplies the message and cause and stays
 * available through getResult.
 */
package com.pridalio.android.iap;

/**
 * A failed operation; its result says why.
 */
public class IapException extends Exception {
    private static final long serialVersionUID = 2081276451962870457L;

    private final IapResult result;

    public IapException(IapResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    public IapResult getResult() {
        return result;
    }
}
