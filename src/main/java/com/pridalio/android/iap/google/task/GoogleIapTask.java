/*
 * Shared base for the Google billing tasks. Each helper wraps one call on the GoogleIapClient. On
 * failure it logs the error, reports it through the AbstractIapLogger under this task's operation
 * name and a step label, then rethrows the same IapException. Subclasses chain these helpers; a
 * purchase launch, for example, checks the user id, loads the cached product, checks it, fetches
 * its SkuDetails, reserves a purchase and launches the flow. The client, account and reporter are
 * fixed at construction and shared by the helpers, so the reports of one task carry the same
 * operation name and account. User-bound queries and reservations fail with USER_ID_NOT_REGISTERED
 * before any client call when no account id is set.
 */
package com.pridalio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.IapProfile;
import com.pridalio.android.iap.google.details.ProductUtil;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.google.report.IapLogData;
import com.pridalio.android.iap.google.transaction.PurchaseInfoBuilder;
import com.pridalio.android.iap.google.transaction.ReservedTransaction;
import com.pridalio.android.iap.google.transaction.Transaction;
import com.pridalio.android.iap.google.transaction.UnreservedTransaction;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.pridalio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.pridalio.android.iap.mobill.QueryProductDetailsParams;
import com.pridalio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.util.IapHelper;
import com.pridalio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * T is the result type that the concrete task produces through IapTask.
 */
abstract class GoogleIapTask<T> extends IapTask<T> {

    public static final String TAG = "GoogleIapTask";

    /**
     * Client that the helpers delegate to; LegacyReprocessor also hands it on to
     * ReprocessLegacyPurchasesTask.
     */
    private final GoogleIapClient service;

    /**
     * Passed as the first argument of every report, so all steps of one task are grouped under a
     * label such as "LAUNCH_PURCHASE" or "LOGIN".
     */
    private final String operationName;
    /**
     * May be null; requireUserId and requireUserIdValue turn a missing account into
     * USER_ID_NOT_REGISTERED, while reports pass it on as it is.
     */
    private final IapAccount account;
    private final AbstractIapLogger reporter;

    /**
     * Uses the logger that AbstractIapLogger.create builds for the client; the other constructor
     * lets a caller supply its own.
     */
    GoogleIapTask(GoogleIapClient service, String operation, @Nullable IapAccount account) {
        this(service, operation, account, AbstractIapLogger.create(service));
    }

    GoogleIapTask(GoogleIapClient service, String operation, @Nullable IapAccount account, AbstractIapLogger reporter) {
        this.service = service;

        this.operationName = operation;
        this.account = account;
        this.reporter = reporter;
    }

    /**
     * Rejects a price of zero or less with SERVICE_UNAVAILABLE before conversion, so details with
     * 0 micros never reach a reservation; this check reports nothing itself.
     */
    IapProductDetails toProductDetails(IapProduct product, @NonNull SkuDetails details) throws IapException {
        if (details.getPriceAmountMicros() <= 0) {
            throw IapExceptions.SERVICE_UNAVAILABLE;
        }
        return ProductUtil.toProductDetails(product, details);
    }

    SkuDetails queryProductDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The product type is first mapped to the billing library's type string by
            // ProductUtil.toBillingType, then the single SKU is looked up.
            final String productType = ProductUtil.toBillingType(product.getProductType());
            return service.getSkuDetails(productType, product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            // Reported as QUERY_PRODUCT_DETAILS with no log data, unlike queryProductInfo, which
            // attaches the product id.
            reportError("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * Looks up one product's store details under the given billing type.
     */
    SkuDetails queryProductInfo(@NonNull String skuType, @NonNull String productId) throws IapException {
        try {
            return service.getSkuDetails(skuType, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product info." + e);
            reportError("QUERY_PRODUCT_INFO", e, IapLogData.builder().setProductId(productId).build());
            throw e;
        }
    }

    /**
     * Two remote steps in order: the cached product supplies the type needed for the SKU lookup,
     * then both are merged by toProductDetails, so a zero price still fails here.
     */
    IapProductDetails getProductDetails(@NonNull String productId) throws IapException {
        IapProduct product = queryCachedProduct(productId);
        SkuDetails skuDetails = queryProductDetails(product);

        return toProductDetails(product, skuDetails);
    }

    List<IapProduct> queryProductList() throws IapException {
        // setActivated(false) is passed as it is; queryCachedProduct builds the same parameters.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setActivated(false).build();
        try {
            return service.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            reportError("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    IapProduct queryCachedProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setActivated(false).build();
        try {
            return service.queryCachedProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            reportError("QUERY_PRODUCT", e, IapLogData.builder().setProductId(productId).build());
            throw e;
        }
    }

    List<SkuDetails> queryProductDetailsList(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            return service.querySkuDetailsList(productType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            reportError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    List<IapPurchase> queryConsumablePurchases() throws IapException {
        // Fails before building params when no account id is set; that failure is reported as
        // CHECK_USER_ID, not under this query's step.
        final String userId = requireUserIdValue();

        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder().setUserId(userId).build();
        try {
            return service.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            reportError("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    List<IapPurchase> queryActivatedPurchases() throws IapException {
        final String userId = requireUserIdValue();

        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder().setUserId(userId).build();
        try {
            return service.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            reportError("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * includeExpiredSubscriptions is forwarded unchanged into the query params.
     */
    List<IapSubscriptionStatus> querySubscriptionsStatus(boolean includeExpiredSubscriptions) throws IapException {
        final String userId = requireUserIdValue();

        QuerySubscriptionsStatusParams params = QuerySubscriptionsStatusParams.newBuilder()
                .setUserId(userId)
                .setIncludeExpiredSubscriptions(includeExpiredSubscriptions)
                .build();
        try {
            return service.querySubscriptionsStatus(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query subscriptions status: " + e);
            reportError("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, IapReservation reservation)
            throws IapException {
        // The reservation is attached both to the success report and to any JSON error report of
        // this launch.
        IapLogData data = IapLogData.builder().setReservation(reservation).build();
        // Success is reported before the profile is built and before the client launches, so a
        // later failure leaves both this entry and an error entry.
        reportSuccess("LAUNCH_PURCHASE", "Launch purchase flow(" + skuDetails.getSku() + ").", data);

        IapProfile profile;
        // The IapProfile is built from the reservation's product type and payment sequence; a
        // JSONException from the builder is rewrapped by IapExceptions.newJsonParsingError and
        // reported under the same step.
        try {
            profile = IapProfile.builder()
                    .productType(reservation.getProductType())
                    .paymentSequence(reservation.getPaymentSeq())
                    .build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            reportError("LAUNCH_PURCHASE", exception, data);
            throw exception;
        }

        // requireUserId throws USER_ID_NOT_REGISTERED here if the account is null, after the
        // launch was already reported as started.
        ReservedTransaction transaction = PurchaseInfoBuilder.builder(profile)
                .productId(reservation.getProductId())
                .obfuscatedAccountId(requireUserId().getObfuscatedAccountId())
                .build();

        service.launchPurchaseFlow(activity, skuDetails, transaction);
    }

    /**
     * Activation is checked first, so an inactive product of an unsupported type fails as not
     * activated.
     */
    void checkProduct(IapProduct product) throws IapException {
        checkProductActivated(product);
        checkProductTypeSupported(product.getProductType());
    }

    private void checkProductActivated(IapProduct product) throws IapException {
        if (!product.isActivated()) {
            IapException exception = IapExceptions.newProductNotActivated(product.getProductId());
            reportError("CHECK_PRODUCT", exception, IapLogData.builder().setProduct(product).build());
            throw exception;
        }
    }

    /**
     * The error report here carries no log data, unlike the activation check, which attaches the
     * product.
     */
    void checkProductTypeSupported(@NonNull String productType) throws IapException {
        if (!isProductTypeSupported(productType)) {
            IapException exception = IapExceptions.newProductTypeNotSupported(productType);
            reportError("CHECK_PRODUCT", exception);
            throw exception;
        }
    }

    boolean isProductTypeSupported(@NonNull String productType) {
        return service.isSupportedProductType(productType);
    }

    String[] getSupportedProductTypes() {
        return service.getSupportedProductTypes();
    }

    void checkUserId() throws IapException {
        requireUserIdValue();
    }

    /**
     * A null account yields a null id, which is handed to TextUtil.isEmpty; a non-empty id is
     * returned unchanged.
     */
    String requireUserIdValue() throws IapException {
        final String userId = getUserId();

        if (TextUtil.isEmpty(userId)) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            reportError("CHECK_USER_ID", exception);
            throw exception;
        }

        return userId;
    }

    /**
     * Checks only the account object for null; its account id is not checked, unlike in
     * requireUserIdValue.
     */
    IapAccount requireUserId() throws IapException {
        final IapAccount account = this.account;

        if (account == null) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            reportError("CHECK_USER_ID", exception);
            throw exception;
        }

        return account;
    }

    private String getUserId() {
        final IapAccount account = this.account;

        return account != null ? account.getAccountId() : null;
    }

    String getAppKey() {
        return service.getAppKey();
    }

    /**
     * Dispatches on the runtime type, and the casts make Java choose the typed overloads below.
     * Any other Transaction type throws IllegalStateException, which is neither logged nor
     * reported.
     */
    IapPurchase verifyPurchase(Purchase purchase, Transaction transaction) throws IapException {
        if (transaction instanceof ReservedTransaction) {
            return verifyPurchase(purchase, (ReservedTransaction) transaction);
        }

        if (transaction instanceof UnreservedTransaction) {
            return verifyPurchase(purchase, (UnreservedTransaction) transaction);
        }

        throw new IllegalStateException("Transaction could not be processed.");
    }

    IapPurchase verifyPurchase(Purchase purchase, UnreservedTransaction transaction) throws IapException {
        IapLogData data = IapLogData.builder().setGooglePurchase(purchase).build();

        try {
            // Unreserved purchases are verified against the price (micros converted by
            // IapHelper.priceFloatValueOfMicros), the currency and the user id stored in the
            // transaction itself.
            IapPurchase iapPurchase = service.verifyPurchase(
                    purchase,
                    IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()),
                    transaction.getPriceCurrencyCode(),
                    transaction.getUserId()
            );
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            reportSuccess("VERIFY_PURCHASE", "Purchase verification was successful.", data);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            reportError("VERIFY_PURCHASE", e, data);
            throw e;
        }
    }

    IapPurchase verifyPurchase(Purchase purchase, ReservedTransaction transaction) throws IapException {
        IapLogData data = IapLogData.builder().setGooglePurchase(purchase).build();

        try {
            // Reserved purchases are verified only by the order id the transaction carries from
            // its reservation.
            IapPurchase iapPurchase = service.verifyReservedPurchase(purchase, transaction.getOrderId());
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            reportSuccess("VERIFY_PURCHASE", "Purchase verification was successful.", data);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            reportError("VERIFY_PURCHASE", e, data);
            throw e;
        }
    }

    /**
     * The same Google purchase is attached to both the success report and the error report.
     */
    void acknowledgePurchase(Purchase purchase) throws IapException {
        IapLogData data = IapLogData.builder().setGooglePurchase(purchase).build();

        try {
            service.acknowledgePurchase(purchase);
            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getSku());
            reportSuccess("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", data);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);
            reportError("ACKNOWLEDGE_PURCHASE", e, data);
            throw e;
        }
    }

    void consumePurchase(Purchase purchase) throws IapException {
        IapLogData data = IapLogData.builder().setGooglePurchase(purchase).build();

        try {
            service.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getSku());
            reportSuccess("CONSUME_PURCHASE", "Purchase consumption was successful.", data);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            reportError("CONSUME_PURCHASE", e, data);
            throw e;
        }
    }

    void changePurchaseStatus(IapPurchase purchase) throws IapException {
        IapLogData data = IapLogData.builder().setPurchase(purchase).build();

        // Sets the server-side purchase, identified by its access token, to the status
        // VERIFY_COMPLETED.
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();
        try {
            service.changePurchaseStatus(params);
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            reportSuccess("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", data);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            reportError("CHANGE_PURCHASE_STATUS", e, data);
            // Result code 104 is reported but not rethrown.
            if (e.getResult().getCode() != 104) {
                // Any other code propagates; for code 104 the method falls through and returns as
                // if the change had succeeded.
                throw e;
            }
        }
    }

    /**
     * Converts the SkuDetails first, so the zero-price check of toProductDetails applies before
     * any reservation is sent.
     */
    IapReservation reserveProduct(
        @NonNull IapProduct product,
        @NonNull SkuDetails skuDetails,
        @Nullable String countryCode,
        @Nullable String developerPayload,
        @Nullable Map<String, String> extras
    ) throws IapException {
        return reservePurchase(
                toProductDetails(product, skuDetails),
                countryCode,
                developerPayload,
                extras
        );
    }

    IapReservation reservePurchase(
        @NonNull IapProductDetails product,
        @Nullable String countryCode,
        @Nullable String developerPayload,
        @Nullable Map<String, String> extras
    ) throws IapException {
        // Checked outside the try, so a missing user id is reported as CHECK_USER_ID and never as
        // RESERVE_PURCHASE.
        final String userId = requireUserIdValue();

        try {
            // The price goes out as a float converted from micros, next to the currency code;
            // developerPayload, countryCode and extras may be null and are passed as given.
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(product.getProductId())
                    .setProductType(product.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(product.getPriceAmountMicros()))
                    .setPriceCurrencyCode(product.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .build();

            IapReservation reservation = service.reservePurchase(params);
            IapLog.d(TAG, "Purchase reservation was successful: " + product.getProductId());
            reportSuccess("RESERVE_PURCHASE",
                    "Purchase reservation was successful.",
                    IapLogData.builder().setReservation(reservation).build());
            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            // The error report attaches the product details because no reservation exists yet;
            // success attaches the returned reservation instead.
            reportError("RESERVE_PURCHASE", e, IapLogData.builder().setProduct(product).build());
            throw e;
        }
    }

    List<Purchase> queryPurchases(String productType) throws IapException {
        try {
            return service.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            reportError("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Wraps the listener so that the outcome is logged, and on failure reported as SETUP with an
     * IapException built from the result; the caller's listener then receives the same result in
     * both cases.
     */
    void startSetup(final IapService.SetupFinishedListener listener) {
        service.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException exception = new IapException(result);
                    reportError("SETUP", exception);
                }
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * A null exception message is replaced with an empty string before reporting.
     */
    private void reportError(final String step, final IapException exception) {
        reporter.reportError(operationName, step,
                TextUtil.emptyStringIfNull(exception.getMessage()),
                account, exception);
    }

    void reportError(final String step, final IapException exception, @Nullable IapLogData data) {
        reporter.reportError(operationName, step,
                TextUtil.emptyStringIfNull(exception.getMessage()),
                account, exception, data);
    }

    /**
     * Lets the caller supply the message instead of the exception's own.
     */
    void reportError(final String step, final String message, final IapException exception) {
        reporter.reportError(operationName, step, message, account, exception);
    }

    void reportSuccess(final String step, final String message) {
        reporter.reportSuccess(operationName, step, message, account);
    }

    void reportSuccess(final String step, final String message, @Nullable IapLogData data) {
        reporter.reportSuccess(operationName, step, message, account, data);
    }

    /**
     * Returns a new LegacyReprocessor on each call.
     */
    LegacyReprocessor legacyReprocessor() {
        return new LegacyReprocessor();
    }

    /**
     * Inner, non-static class that reads this task's client and account, so the task it creates
     * runs for the same user.
     */
    class LegacyReprocessor {

        IapTask<List<IapPurchaseResult>> createTask() {
            // The created task runs under the fixed operation name REPROCESS_LEGACY_PURCHASES
            // rather than this task's own name.
            return new ReprocessLegacyPurchasesTask(service, "REPROCESS_LEGACY_PURCHASES", account);
        }
    }
}
