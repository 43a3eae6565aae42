/*
 * Connects Google Play billing to the purchase verification server, wrapping a BillingApi for
 * setup, blocking SKU and purchase queries, acknowledge and consume calls. Only one purchase flow
 * runs at a time: launchPurchaseFlow stores the ReservedTransaction and sets purchaseInProgress
 * under the shared lock, and onPurchasesUpdated later pairs incoming purchases with that stored
 * transaction. Every update is handed to the PurchaseCallback on the UI thread through
 * notifyPurchases. Verification builds reserved or unreserved parameters from a Purchase and
 * passes them to the inherited verifyPurchase. dispose clears the flow state and ends the billing
 * connection.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.Predicate;
import com.pridalio.android.iap.AbstractIapClient;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.BillingResultUtil;
import com.pridalio.android.iap.google.billing.BillingApi;
import com.pridalio.android.iap.google.transaction.ReservedTransaction;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own PurchasesUpdatedListener, so every billing update for the wrapped BillingApi
 * arrives at onPurchasesUpdated below.
 */
class GoogleIapClientImpl extends AbstractIapClient implements PurchasesUpdatedListener, GoogleIapClient {

    private static final String TAG = "GoogleIapClientImpl";

    /**
     * Guards purchaseInProgress and pendingRequest, which are changed by launchPurchaseFlow,
     * onPurchasesUpdated and dispose.
     */
    private final Object lock = new Object();

    private final BillingApi billingClient;
    private final GoogleIapClient.PurchaseCallback listener;

    /**
     * True from a started flow until a purchase matches the pending transaction, a failed or empty
     * billing result arrives, or dispose runs.
     */
    private boolean purchaseInProgress = false;
    /**
     * The transaction of the flow in progress; onPurchasesUpdated compares each purchase against
     * it.
     */
    private ReservedTransaction pendingRequest = null;

    /**
     * isSupportedProductType matches against these names ignoring case.
     */
    private static final String[] PRODUCT_TYPES = {
        "CONSUMABLE",
        "AUTO_RENEWABLE",
        "CONSUMABLE_AUTO_RENEWABLE"
    };

    /**
     * Registering this object as the purchases-updated listener must happen here, or purchase
     * results would never reach the callback.
     */
    GoogleIapClientImpl(Context context,
                               MobillClient mobillClient,
                               BillingApi billingClient,
                               PurchaseCallback listener) {
        super(context, mobillClient);
        this.billingClient = billingClient;
        this.billingClient.setPurchasesUpdatedListener(this);
        this.listener = listener;
    }

    public GoogleIapClientImpl(Context context, String appKey, ServiceZone serviceZone, PurchaseCallback listener) {
        // Builds the server client and a default BillingApi for the context, then delegates to the
        // constructor above.
        this(context, createMobillClient(context, appKey, serviceZone), new BillingApi.Builder(context).build(), listener);
    }

    /**
     * Acceleration domain is turned on for every country except KR and JP. Example: SIM country
     * "us" enables it, "kr" does not because of the case-insensitive compare, and no SIM or locale
     * country gives "ZZ", which enables it.
     */
    public static MobillClient createMobillClient(Context context, String appKey, ServiceZone serviceZone) {
        MobillClient client = new MobillClient.Builder()
                .setPackageName(context.getPackageName())
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setStoreCode("GG")
                .build();

        String countryCode = getCountryCode(context);
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            client.setEnabledAccelerationDomain(true);
        }
        return client;
    }

    /**
     * Falls back from the SIM country to the locale country, and to "ZZ" when both are empty.
     */
    private static String getCountryCode(Context context) {
        String countryCode = "ZZ";
        // SIM 국가 코드가 없으면 로케일의 국가 코드를 사용합니다.
        String isoCountry = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(isoCountry)) {
            isoCountry = LocaleUtil.getCountry();
        }

        if (!TextUtil.isEmpty(isoCountry)) {
            countryCode = isoCountry;
        }
        return countryCode;
    }

    /**
     * Posts the callback to the UI thread; purchases is null when billing failed or a flow was
     * already running.
     */
    private void notifyPurchases(final IapResult result, final List<UpdatedPurchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result, purchases);
            }
        });
    }

    /**
     * A purchase is paired with the pending transaction only if a transaction exists, the purchase
     * is not yet acknowledged, has a non-empty order id, has the SKU of the transaction's product
     * id, and carries a matching profile.
     */
    private static boolean isValidPurchase(Purchase purchase, ReservedTransaction transaction) {
        if (transaction == null) {
            return false;
        } else if (purchase.isAcknowledged()) {
            return false;
        } else if (purchase.getOrderId().isEmpty()) {
            return false;
        } else if (!purchase.getSku().equals(transaction.getProductId())) {
            return false;
        } else {
            return matchesProfile(purchase, transaction);
        }
    }

    private static boolean matchesProfile(Purchase purchase, ReservedTransaction transaction) {
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        if (identifiers != null) {
            String obfuscatedProfileId = identifiers.getObfuscatedProfileId();
            return transaction.matchesPurchase(obfuscatedProfileId);
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        // Must run on the UI thread; state is reset under the lock before the connection ends, so
        // a late update finds no pending transaction.
        Validate.runningOnUiThread();

        synchronized (lock) {
            purchaseInProgress = false;
            setPendingRequest((ReservedTransaction) null);
        }

        billingClient.endConnection();
    }

    @Override
    public String[] getSupportedProductTypes() {
        return PRODUCT_TYPES;
    }

    @Override
    public boolean isSupportedProductType(String productType) {
        for (String type : PRODUCT_TYPES) {
            if (type.equalsIgnoreCase(productType)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // The pending transaction is read again for each purchase, so after a match clears it,
        // later purchases in the same list get a null transaction. Example: two purchases of the
        // pending SKU give the first the transaction and the second null.
        synchronized (lock) {
            List<UpdatedPurchase> updatedPurchases = null;
            if (BillingResultUtil.isSuccess(result) && list != null) {
                updatedPurchases = new ArrayList<>();
                for (Purchase purchase : list) {
                    ReservedTransaction transaction = getPendingRequest();
                    UpdatedPurchase updatedPurchase;
                    if (isValidPurchase(purchase, transaction)) {
                        updatedPurchase = new UpdatedPurchase(purchase, transaction);

                        this.purchaseInProgress = false;
                        this.setPendingRequest((ReservedTransaction) null);
                    } else {
                        updatedPurchase = new UpdatedPurchase(purchase, null);
                    }
                    updatedPurchases.add(updatedPurchase);
                }
            } else {
                // A failed result, or success with a null list, ends the flow and passes a null
                // list to the callback.
                this.purchaseInProgress = false;
                this.setPendingRequest((ReservedTransaction) null);
            }

            notifyPurchases(BillingResultMapper.toIapResult(result), updatedPurchases);
        }
    }

    @Override
    public void startSetup(final IapClient.SetupFinishedListener setupListener) {
        Validate.runningOnUiThread();
        billingClient.startSetup(new BillingApi.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // Passes the billing setup result to the caller's listener after mapping it to an
                // IapResult.
                setupListener.onSetupFinished(BillingResultMapper.toIapResult(result));
            }
        });
    }

    @Override
    public int getApiVersion() {
        return billingClient.getBillingVersion();
    }

    /**
     * @see GoogleIapClient#getSkuDetails(String, String)
     */
    @Override
    public SkuDetails getSkuDetails(String productType, String productId) throws IapException {
        // Queries a one-element SKU list and matches the returned SKU ignoring case; an empty
        // result or no match throws product-not-registered.
        Validate.runningNotOnUiThread();

        for (SkuDetails skuDetails : querySkuDetailsList(productType, Collections.singletonList(productId))) {
            if (productId.equalsIgnoreCase(skuDetails.getSku())) {
                return skuDetails;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * @see GoogleIapClient#verifyPurchase(Purchase, float, String, String)
     */
    @Override
    public IapPurchase verifyPurchase(Purchase purchase,
                                       float price,
                                       String priceCurrencyCode,
                                       String customPaymentLogKey) throws IapException {
        // Uses the no-argument getCountryCode, not the Context-taking static helper in this class.
        return verifyPurchase(UnreservedVerificationParams.newBuilder()
                .setProductId(purchase.getSku())
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .setPrice(price)
                .setPriceCurrencyCode(priceCurrencyCode)
                .setUserId(customPaymentLogKey)
                .setCountryCode(getCountryCode())
                .build());
    }

    /**
     * @see GoogleIapClient#verifyReservedPurchase(Purchase, String)
     */
    @Override
    public IapPurchase verifyReservedPurchase(Purchase purchase, String paymentSequence) throws IapException {
        // Reserved verification sends the payment sequence in place of the price, currency, user
        // id and country sent by the unreserved path.
        return verifyPurchase(ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getSku())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .build());
    }

    /**
     * @see GoogleIapClient#queryPurchases(String)
     */
    @Override
    public List<Purchase> queryPurchases(String productType) throws IapException {
        // Blocks the calling thread; billing errors become IapExceptions through BillingErrors and
        // interruption becomes an interrupted IapException.
        Validate.runningNotOnUiThread();

        try {
            return billingClient.queryPurchasesBlocking(productType);
        } catch (BillingException e) {
            throw BillingErrors.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * @see GoogleIapClient#queryPurchasesFiltered(String, Predicate)
     */
    @Override
    public List<Purchase> queryPurchasesFiltered(String productType, Predicate<Purchase> condition)
            throws IapException {
        Validate.runningNotOnUiThread();

        // Filters on the client side after one full query; the predicate sees each purchase of the
        // type once.
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : queryPurchases(productType)) {
            if (condition.test(purchase)) {
                result.add(purchase);
            }
        }

        return result;
    }

    /**
     * @see GoogleIapClient#querySkuDetailsList(String, List)
     */
    @Override
    public List<SkuDetails> querySkuDetailsList(String productType,
                                                List<String> skuList) throws IapException {
        Validate.runningNotOnUiThread();

        // The product type goes into the params unchanged, so it must be a type name that the
        // billing library accepts.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(productType)
                .build();
        try {
            return billingClient.querySkuDetailsBlocking(params);
        } catch (BillingException e) {
            throw BillingErrors.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public void launchPurchaseFlow(Activity activity,
                                          SkuDetails skuDetails,
                                          ReservedTransaction transaction) {
        // Must not run on the UI thread.
        Validate.runningNotOnUiThread();

        synchronized (lock) {
            // A second launch while one is running is answered with PURCHASE_IN_PROGRESS and
            // leaves the stored transaction untouched.
            if (this.purchaseInProgress) {
                notifyPurchases(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            } else {
                // The transaction is stored before the billing flow starts, so onPurchasesUpdated
                // can already match the purchase when it arrives.
                setPendingRequest(transaction);
                this.purchaseInProgress = true;
            }
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(transaction.getObfuscatedAccountId())
                .setObfuscatedProfileId(transaction.getEncoded())
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void acknowledgePurchase(Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        // Acknowledges by purchase token only; errors are mapped like the query methods do.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        try {
            billingClient.acknowledgePurchaseBlocking(params);
        } catch (BillingException e) {
            throw BillingErrors.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * Not synchronized itself; every call in this class is made while the lock is held.
     */
    void setPendingRequest(ReservedTransaction request) {
        this.pendingRequest = request;
    }

    ReservedTransaction getPendingRequest() {
        return this.pendingRequest;
    }

    /**
     * @see GoogleIapClient#consumePurchase(Purchase)
     */
    @Override
    public void consumePurchase(Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        // Consumes by purchase token; it blocks and maps errors like acknowledgePurchase.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        try {
            billingClient.consumeBlocking(params);
        } catch (BillingException e) {
            throw BillingErrors.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }
}
