/*
 * Defines the fixed codes and shared IapResult instances for outcomes the SDK reports without a
 * cause.
 */
package com.pridalio.android.iap;

/**
 * Results that need no cause.
 */
public class IapResults {
    /**
     * isSuccess compares codes, so any result with code 0 counts as success, not only this
     * constant.
     */
    static final int SUCCESS_CODE = 0;
    /** Same value as the store's SERVICE_DISCONNECTED. */
    static final int SERVICE_DISCONNECTED_CODE = -1;
    static final int PURCHASE_IN_PROGRESS_CODE = 1001;

    public static final IapResult SUCCESS = new IapResult(SUCCESS_CODE, "Success.");
    public static final IapResult SERVICE_DISCONNECTED =
            new IapResult(SERVICE_DISCONNECTED_CODE, "The in-app purchase service is not set up or is disposed.");
    public static final IapResult PURCHASE_IN_PROGRESS =
            new IapResult(PURCHASE_IN_PROGRESS_CODE, "Another purchase is in progress.");
}
