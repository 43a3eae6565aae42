/*
 * Shared purchase handling for billing tasks: processPurchase takes a Play Billing Purchase and an
 * optional Transaction, resolving one when none is given, then checks the product type and pending
 * state, acknowledges, verifies, and for consumable products changes the purchase status and
 * consumes it. A Transaction is reserved when built from an IapProfile (account identifiers on the
 * purchase or a reserved payload) and unreserved when built from an account or user plus type and
 * price. resolvePurchaseType tries the purchase's account identifiers, then a parsed payload, then
 * the store's product details for the purchase's SKU.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.IapProfile;
import com.pridalio.android.iap.google.details.ProductUtil;
import com.pridalio.android.iap.google.legacy.LegacyPurchaseSource;
import com.pridalio.android.iap.google.payload.PurchasePayload;
import com.pridalio.android.iap.google.payload.PurchaseSourceParser;
import com.pridalio.android.iap.google.payload.ReservedPurchasePayload;
import com.pridalio.android.iap.google.payload.UnreservedPurchasePayload;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.google.report.IapLogData;
import com.pridalio.android.iap.google.transaction.PurchaseInfoBuilder;
import com.pridalio.android.iap.google.transaction.ReservedTransaction;
import com.pridalio.android.iap.google.transaction.Transaction;
import com.pridalio.android.iap.google.transaction.UnreservedTransaction;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

abstract class GoogleIapPurchaseTask<T> extends GoogleIapTask<T> {
    GoogleIapPurchaseTask(GoogleIapClient client, String opName, IapAccount account) {
        super(client, opName, account);
    }

    GoogleIapPurchaseTask(GoogleIapClient client, String opName, IapAccount account, AbstractIapLogger logger) {
        super(client, opName, account, logger);
    }

    /**
     * Throws PURCHASE_PENDING when ProductUtil does not count the purchase as purchased, reporting
     * it with the purchase attached first; processPurchase calls this before acknowledging or
     * verifying.
     */
    private void checkNotPending(Purchase purchase) throws IapException {
        if (!ProductUtil.isPurchased(purchase)) {
            final IapException e = IapExceptions.PURCHASE_PENDING;
            reportError("PROCESS_PURCHASE", e, IapLogData.builder().setGooglePurchase(purchase).build());
            throw e;
        }
    }

    @WorkerThread
    ReservedTransaction buildPurchaseInfo(@NonNull Purchase purchase, @NonNull ReservedPurchasePayload payload) throws IapException {
        // The profile carries the payload's product type and payment sequence; a JSONException
        // while building it is reported and rethrown as a JSON parsing IapException, so callers
        // only ever see IapException from here.
        final IapProfile profile;
        try {
            profile = IapProfile.builder()
                    .productType(payload.getProductType())
                    .paymentSequence(payload.getPaymentSeq())
                    .build();
        } catch (JSONException e) {
            final IapException jsonError = IapExceptions.newJsonParsingError(e);
            reportError("PROCESS_PURCHASE", jsonError, IapLogData.builder().setGooglePurchase(purchase).build());
            throw jsonError;
        }

        // The account id goes through IapAccount.create and is read back from it, and the SKU
        // comes from the purchase rather than from the payload.
        final IapAccount account = IapAccount.create(payload.getObfuscatedAccountId());
        return PurchaseInfoBuilder.builder(profile)
                .productId(purchase.getSku())
                .obfuscatedAccountId(account.getObfuscatedAccountId())
                .build();
    }

    @WorkerThread
    @Nullable
    Transaction verifyPurchase(@NonNull Purchase purchase, @Nullable PurchasePayload payload) throws IapException {
        // Chooses the builder by the payload's runtime class; a null payload, or any other
        // PurchasePayload subtype, fails both instanceof tests and yields null, which
        // resolvePurchaseType treats as a cue to try the next source.
        if (payload instanceof ReservedPurchasePayload) {
            return buildPurchaseInfo(purchase, (ReservedPurchasePayload)payload);
        } else if (payload instanceof UnreservedPurchasePayload) {
            // The cast makes Java select the UnreservedPurchasePayload overload below, so this is
            // a dispatch and not recursion.
            return verifyPurchase(purchase, (UnreservedPurchasePayload)payload);
        } else {
            return null;
        }
    }

    @WorkerThread
    UnreservedTransaction verifyPurchase(@NonNull Purchase purchase, @NonNull UnreservedPurchasePayload payload) throws IapException {
        // Type, price micros and currency all come from the payload; only the product id is read
        // from the purchase.
        final IapAccount account = IapAccount.create(payload.getObfuscatedAccountId());

        return PurchaseInfoBuilder.builder(account)
                .productType(payload.getProductType())
                .productId(purchase.getSku())
                .priceAmountMicros(payload.getPriceAmountMicros())
                .priceCurrencyCode(payload.getPriceCurrencyCode())
                .build();
    }

    /**
     * Fallback transaction built from the store's product details and bound to requireUserId()
     * rather than to an account taken from the purchase.
     */
    UnreservedTransaction buildProductInfoFromDetails(IapProductDetails details) throws IapException {
        return PurchaseInfoBuilder.builder(requireUserId())
                .productType(details.getProductType())
                .productId(details.getProductId())
                .priceAmountMicros(details.getPriceAmountMicros())
                .priceCurrencyCode(details.getPriceCurrencyCode())
                .build();
    }

    IapPurchase processPurchase(@NonNull Purchase purchase, @Nullable Transaction information) throws IapException {
        // With no transaction supplied, one is resolved from the purchase, whose last resort is
        // the product details for its SKU.
        if (information == null) {
            information = resolvePurchaseType(purchase);
        }

        final String productType = information.getProductType();
        // Only consumable products are consumed; the comparison ignores case, so "consumable" also
        // matches, and a null type gives false.
        final boolean consume = "CONSUMABLE".equalsIgnoreCase(productType);

        // Make sure the product type is supported.
        checkProductTypeSupported(productType);

        // Make sure the purchase is not in PENDING state.
        checkNotPending(purchase);

        // Already acknowledged purchases skip this step; it runs before verification, so it is
        // attempted even when verification later fails.
        if (!purchase.isAcknowledged()) {
            try {
                acknowledgePurchase(purchase);
            } catch (IapException e) {
                // Ignore acknowledging error to try the purchase validation.
            }
        }


        IapPurchase iapPurchase;
        try {
            // Verifying the resolved transaction produces the IapPurchase that this method
            // returns.
            iapPurchase = verifyPurchase(purchase, information);
        } catch (IapException e) {
            final int code = e.getResult().getCode();
            // The original exception is always rethrown, even after consuming; other codes, and
            // any failure on a non-consumable, propagate without consuming.
            if ((code == 105 || code == 106) && consume) {
                // Consume the purchase when verification fails with error 105 or 106.
                consumePurchase(purchase);
            }

            throw e;
        }

        // The status change comes before the consume call, so if changePurchaseStatus throws, the
        // purchase is not consumed.
        if (consume) {
            changePurchaseStatus(iapPurchase);

            // Consume the purchase.
            consumePurchase(purchase);
        }

        return iapPurchase;
    }

    @WorkerThread
    Transaction resolvePurchaseType(Purchase purchase) throws IapException {
        // Sources are tried in order and each runs only when the previous gave null: account
        // identifiers, then the payload from findPayload, then product details. Example: a
        // purchase with no account identifiers but an unreserved payload stops at the second step.
        Transaction transaction = buildPurchaseInfoFromAccount(purchase);
        if (transaction == null) {
            final PurchasePayload payload = findPayload(purchase);
            if (payload != null) {
                transaction = verifyPurchase(purchase, payload);
            }
        }

        if (transaction == null) {
            // Also reached when findPayload returns a payload whose class verifyPurchase does not
            // handle.
            transaction = buildProductInfoFromDetails(getProductDetails(purchase.getSku()));
        }

        return transaction;
    }

    @Nullable
    ReservedTransaction buildPurchaseInfoFromAccount(@NonNull Purchase purchase) {
        final AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        if (identifiers == null) {
            return null;
        }

        final String accountId = identifiers.getObfuscatedAccountId();
        final String profileId = identifiers.getObfuscatedProfileId();
        if (TextUtil.isEmpty(accountId) || TextUtil.isEmpty(profileId)) {
            return null;
        }

        final IapProfile iapProfile;
        try {
            // A profile id that fails to decode is reported and turned into null rather than
            // thrown, letting resolvePurchaseType move on to the payload sources.
            iapProfile = IapProfile.decode(profileId);
        } catch (JSONException | IllegalArgumentException e) {
            reportError("PROCESS_PURCHASE",
                        IapExceptions.newJsonParsingError(e),
                        IapLogData.builder().setGooglePurchase(purchase).build());
            return null;
        }

        return PurchaseInfoBuilder.builder(iapProfile)
                .productId(purchase.getSku())
                .obfuscatedAccountId(accountId)
                .build();
    }

    @Nullable
    PurchasePayload findPayload(@NonNull Purchase purchase) throws IapException {
        // First, look up the payload from the purchase.
        final PurchasePayload payload = PurchaseSourceParser.parse(purchase);
        if (payload != null) {
            return payload;
        }

        // Second, try the legacy purchase source.
        final PurchasePayload legacyPayload = LegacyPurchaseSource.fromPurchase(purchase);
        if (legacyPayload != null) {
            return legacyPayload;
        }

        // Finally, fall back to the product details.
        final IapProductDetails productDetails = getProductDetails(purchase.getSku());

        return LegacyPurchaseSource.fromPurchase(purchase, productDetails.getPriceAmountMicros(), productDetails.getPriceCurrencyCode());
    }
}
