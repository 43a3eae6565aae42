/*
 * Factory for the SDK's IapException values. Fixed failures are prebuilt static instances shared
 * by every throw. Failures that carry a product ID, product type or underlying exception are built
 * fresh by the new methods. All nine NULL_ constants share INVALID_DATA_CODE and differ only by
 * message.
 */
package com.pridalio.android.iap;

import java.security.NoSuchAlgorithmException;

/**
 * The SDK's own failures. Codes 1002 and up are the SDK's; SERVICE_UNAVAILABLE uses the store's
 * value (2).
 */
public class IapExceptions {
    private static final int SERVICE_UNAVAILABLE_CODE = 2;
    private static final int USER_ID_NOT_REGISTERED_CODE = 1002;
    private static final int PRODUCT_NOT_REGISTERED_CODE = 1003;
    private static final int PRODUCT_NOT_ACTIVATED_CODE = 1004;
    private static final int PRODUCT_TYPE_NOT_SUPPORTED_CODE = 1005;
    private static final int PURCHASE_PENDING_CODE = 1006;
    private static final int INVALID_DATA_CODE = 1007;
    private static final int INTERRUPTED_CODE = 1008;
    private static final int NO_SUCH_ALGORITHM_CODE = 1009;

    /**
     * Shared builder for the NULL_ constants below. Since they all carry the same code, callers
     * can tell them apart only by message.
     */
    private static IapException invalidData(String message) {
        return new IapException(new IapResult(INVALID_DATA_CODE, message));
    }

    /**
     * Static instances are created once when the class loads. Their stack traces point here rather
     * than at the throw site, and the same object is thrown every time.
     */
    public static final IapException NULL_STORE_CODE = invalidData("Store code is null or empty.");
    public static final IapException NULL_PAYMENT_SEQUENCE = invalidData("Payment sequence is null or empty.");
    public static final IapException NULL_PRODUCT_ID = invalidData("Product ID is null or empty.");
    public static final IapException NULL_PRODUCT_SEQUENCE = invalidData("Product sequence is null or empty.");
    public static final IapException NULL_PRODUCT_TYPE = invalidData("Product type is null or empty.");
    public static final IapException NULL_USER_ID = invalidData("User ID is null or empty.");
    public static final IapException NULL_PRICE_CURRENCY_CODE = invalidData("Price currency code is null.");
    public static final IapException NULL_ACCESS_TOKEN = invalidData("Access token is null.");
    public static final IapException NULL_UPDATE_PURCHASES = invalidData("Updated purchases are null.");

    public static final IapException SERVICE_UNAVAILABLE =
            new IapException(new IapResult(SERVICE_UNAVAILABLE_CODE, "Service is unavailable."));
    public static final IapException USER_ID_NOT_REGISTERED =
            new IapException(new IapResult(USER_ID_NOT_REGISTERED_CODE, "User ID is not registered."));
    public static final IapException PURCHASE_PENDING =
            new IapException(new IapResult(PURCHASE_PENDING_CODE, "The purchase is pending."));

    public static IapException newJsonParsingError(Exception e) {
        // Keeps the parser's text in the message, as "Failed to parse JSON: " followed by the
        // exception's message, and keeps the exception as the cause.
        return new IapException(new IapResult(INVALID_DATA_CODE, "Failed to parse JSON: " + e.getMessage(), e));
    }

    public static IapException newProductNotRegistered(String productId) {
        return new IapException(new IapResult(PRODUCT_NOT_REGISTERED_CODE,
                "Product(" + productId + ") is not registered."));
    }

    public static IapException newProductNotActivated(String productId) {
        return new IapException(new IapResult(PRODUCT_NOT_ACTIVATED_CODE,
                "Product(" + productId + ") is not activated."));
    }

    public static IapException newProductTypeNotSupported(String productType) {
        return new IapException(new IapResult(PRODUCT_TYPE_NOT_SUPPORTED_CODE,
                "Product type(" + productType + ") is not supported."));
    }

    public static IapException newInterruptedException(InterruptedException e) {
        return new IapException(new IapResult(INTERRUPTED_CODE, "Interrupted.", e));
    }

    public static IapException newNoSuchAlgorithmException(NoSuchAlgorithmException e) {
        // Uses the platform exception's own message, which may be null, while the other factories
        // set fixed text.
        return new IapException(new IapResult(NO_SUCH_ALGORITHM_CODE, e.getMessage(), e));
    }

    /**
     * Wraps a result unchanged, for callers that already have a code and message.
     */
    public static IapException newException(IapResult result) {
        return new IapException(result);
    }
}
