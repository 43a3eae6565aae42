/*
 * Adapts a pridalio in-app purchase service to the IapModule interface for one store code. The
 * constructor only stores settings. initialize() builds the service, registers a receiver for user
 * ID changes and starts setup. Each request method goes through requireIapService(), which throws
 * until initialize() has run and reapplies the current user ID before every call. SDK results are
 * converted by the static to* helpers and passed to the caller's listener together with the store
 * code. Purchase outcomes arrive asynchronously through iapPurchasesUpdatedListener. For store
 * code "ONESTORE", result code 302 also starts ToastGbAppInstaller.updateOrInstall. dispose()
 * unregisters the receiver and releases the service, after which initialize() may run again.
 */
package app.iap.toastgb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.toastgb.iap.ToastGbAppInstallResult;
import com.pridalio.android.toastgb.iap.ToastGbAppInstaller;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.toastgb.iap.module.IapModule;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import app.iap.toastgb.adapter.base.SubscriptionStatus;
import app.iap.toastgb.adapter.base.SubscriptionsStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock on this instance guards iapService and initialized, and is shared by initialize(),
 * dispose(), isInitialized(), requireIapService() and the user ID receiver.
 */
public class ToastIapModule implements IapModule {
    private final static String LOG_TAG = "ToastIapModule";
    /**
     * Action string the receiver is registered for in initialize(); a broadcast under any other
     * action never reaches userIdChangedReceiver.
     */
    private static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";

    /**
     * Holds the application context rather than the caller's context, so the module keeps no
     * reference to the caller's component; the same value is used to register and to unregister
     * the receiver.
     */
    private final Context appContext;
    private final String appKey;
    private final String storeCode;
    private final ToastGbServiceZone serviceZone;

    /**
     * Only launchPurchaseFlow() assigns this, and it keeps the last activity passed in. The
     * purchase update listener reads it to decide whether the store app update or install may be
     * launched. It is null until the first purchase flow.
     */
    private Activity activity;
    /**
     * Null before initialize() and after dispose(); requireIapService() turns a null here into an
     * IllegalStateException for every request method.
     */
    private IapService iapService;

    /**
     * Set to true only at the end of initialize(); dispose() leaves it unchanged.
     */
    private boolean initialized;

    /**
     * Receives every converted purchase batch; may be null, in which case update batches are
     * dropped, and dispose() sets it back to null.
     */
    private ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Does no service work; initialize() must be called before any request method, or those
     * methods throw.
     */
    public ToastIapModule(Context context, String appKey, String storeCode,
                          ToastGbServiceZone serviceZone) {
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    /**
     * Passed into the IapConfiguration in initialize(), so every purchase outcome from the
     * service, including results of launchPurchaseFlow(), comes through here as a batch.
     */
    private final IapService.PurchasesUpdatedListener iapPurchasesUpdatedListener =
            new IapService.PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(List<IapPurchaseResult> results) {
                    // Tracks whether any result in the batch has code 302. The install step
                    // therefore runs at most once per batch, however many results carry that code.
                    boolean needForceUpdate = false;
                    List<ToastGbIapPurchaseResult> responses = new ArrayList<>();
                    for (IapPurchaseResult iapPurchaseResult: results) {
                        ToastGbIapResult toastGbIapResult =
                                toToastResult(iapPurchaseResult);
                        // Stays null for a failed result or for a success without a purchase. A
                        // wrapper is still added, so responses has the same length and order as
                        // results.
                        ToastGbIapPurchase toastGbIapPurchase = null;
                        if (iapPurchaseResult.isSuccess()) {
                            IapPurchase purchase = iapPurchaseResult.getPurchase();
                            if (purchase != null) {
                                toastGbIapPurchase = toToastPurchase(purchase);
                            }
                        }

                        ToastGbIapPurchaseResult toastGbIapPurchaseResult =
                                new ToastGbIapPurchaseResult(toastGbIapResult, toastGbIapPurchase);
                        responses.add(toastGbIapPurchaseResult);

                        // Result code 302 triggers the store app update or install
                        if (iapPurchaseResult.getCode() == 302)
                            needForceUpdate = true;
                    }

                    // With no listener set, the whole batch is discarded, and the install step
                    // below is skipped as well.
                    if (purchasesUpdatedListener != null) {
                        // All four conditions must hold: an activity from launchPurchaseFlow(),
                        // that activity not finishing, a store code exactly equal to "ONESTORE"
                        // (case-sensitive, unlike the "GG" checks elsewhere), and a 302 in the
                        // batch. Example: results [success, 302] on "ONESTORE" with a live
                        // activity start one install and then deliver two responses.
                        if (activity != null && !activity.isFinishing()
                                        && "ONESTORE".equals(getStoreCode())
                                        && needForceUpdate)
                            ToastGbAppInstaller.updateOrInstall(activity,
                                    new ToastGbAppInstaller.c() {
                                @Override
                                public void a(ToastGbAppInstallResult toastGbAppInstallResult) {
                                    // The installer outcome is only logged; the listener is not
                                    // told about it.
                                    IapLog.i("ToastIapModule",
                                            "Install Result : " + toastGbAppInstallResult.getMessage());
                                }
                            });
                        // Runs after the install step has been started, with the full converted
                        // batch.
                        purchasesUpdatedListener.onPurchasesUpdated(getStoreCode(), responses);

                    }
                }
            };

    /**
     * Registered in initialize() and unregistered in dispose(), so it is active only while the
     * service exists.
     */
    private final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new ID is taken from ToastSdk.getUserId(), not from the intent, so the broadcast
            // only acts as a trigger.
            IapLog.i(LOG_TAG, "User id changed. (" + getStoreCode() + ").");

            // Locks so that dispose() cannot null iapService between the check and the call.
            synchronized (ToastIapModule.this) {
                if (iapService != null) {
                    iapService.setUserId(ToastSdk.getUserId());
                }
            }
        }
    };

    /**
     * The argument is ignored. The user ID always comes from ToastSdk.getUserId(): in
     * initialize(), on each broadcast, and in requireIapService() before every request.
     */
    @Override
    public void setUserId(String userId) {
        // Note that we are listening for the broadcasting of the user ID change event
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // no op
    }

    @Override
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Read on every update batch, so it can be set before or after initialize(); setting null
     * stops delivery.
     */
    @Override
    public void setPurchasesUpdatedListener(ToastGbIapPurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Must be called on the UI thread, and only once before each dispose(); a second call while
     * the service exists throws IllegalStateException. The user ID is set before the receiver is
     * registered and before setup starts.
     */
    @Override
    public void initialize() {
        synchronized (this) {
            IapLog.i(LOG_TAG, "Initialize the TOAST In-app purchase service (" + storeCode + ").");

            Validate.runningOnUiThread(
                    "ToastIapModule#initialize() method should be called from the UI thread");

            if (iapService!= null) {
                throw new IllegalStateException("mIapService is already created.");
            }

            // Wires iapPurchasesUpdatedListener into the service; the zone goes through
            // toServiceZone, so a null serviceZone fails here.
            final IapConfiguration configuration = IapConfiguration.newBuilder(appContext)
                    .setAppKey(appKey)
                    .setStoreCode(storeCode)
                    .setServiceZone(toServiceZone(serviceZone))
                    .setPurchasesUpdatedListener(iapPurchasesUpdatedListener)
                    .build();
            iapService = IapServices.newService(configuration);
            iapService.setUserId(ToastSdk.getUserId());

            final IntentFilter userIdChangedFilter = new IntentFilter(USER_ID_CHANGED_ACTION);
            LocalBroadcastManager.getInstance(appContext)
                    .registerReceiver(userIdChangedReceiver, userIdChangedFilter);

            // The setup outcome is only logged. No caller is notified, and a failed setup does not
            // undo initialization.
            iapService.startSetup(new IapService.SetupFinishedListener() {
                @Override
                public void onSetupFinished(IapResult result) {
                    if (result.isSuccess()) {
                        IapLog.d(LOG_TAG, "In-app purchase service setup process successful (" +
                                getStoreCode() + ").");
                    } else {
                        IapLog.e(LOG_TAG, "Failed to setup in-app purchase service (" +
                                getStoreCode() + "): " + result.toJsonPrettyString());
                    }
                }
            });

            // Set as soon as startSetup() is called, not when setup finishes. isInitialized()
            // therefore returns true even if setup later fails.
            initialized = true;
        }
    }

    @Override
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * A null activity is accepted only when the store code equals "GG", ignoring case. Any other
     * store gets an invalid-parameter result on the calling thread. An uninitialized module throws
     * instead of calling the listener.
     */
    @Override
    public void requestProductDetails(final Activity activity,
                                      final ToastGbIapProductDetailsResponseListener listener) {
        if (activity == null && !"GG".equalsIgnoreCase(storeCode)) {
            ToastGbIapResult result = ToastGbIapResult.newInvalidParameter(
                    "Activity cannot be null.");
            listener.onProductDetailsResponse(storeCode, result, null, null);
            return;
        }

        requireIapService().queryProductDetails(activity,
                new IapService.ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(IapResult result,
                                                         List<IapProductDetails> iapProductDetails,
                                                         List<IapProduct> iapProducts) {
                        // Success yields two lists, empty if the SDK passes null lists; failure
                        // yields null for both. Example: a success with null details and three
                        // products gives an empty details list and a three-item products list.
                        ToastGbIapResult toastResult = toToastResult(result);
                        List<ToastGbIapProduct> productDetails;
                        List<ToastGbIapProduct> products;
                        if (toastResult.isSuccess()) {
                            productDetails = new ArrayList<>();
                            products = new ArrayList<>();

                            if (iapProductDetails != null) {
                                for (IapProductDetails e : iapProductDetails) {
                                    // Details are mapped with the price and period fields; plain
                                    // products are mapped with toToastProduct, which has no price
                                    // fields.
                                    productDetails.add(toToastProductDetails(e));
                                }
                            }
                            if (iapProducts != null) {
                                for (IapProduct e : iapProducts) {
                                    products.add(toToastProduct(e));
                                }
                            }
                        } else {
                            productDetails = null;
                            products = null;
                        }

                        // The listener is called before the install step, so it already has the
                        // 302 result when the installer starts.
                        listener.onProductDetailsResponse(getStoreCode(), toastResult,
                                productDetails, products);

                        // The activity is non-null here, because the null check above lets a null
                        // through only for "GG", never for "ONESTORE".
                        if ("ONESTORE".equals(getStoreCode())
                                && toastResult.getCode() == 302)
                            ToastGbAppInstaller.updateOrInstall(activity,
                                    new ToastGbAppInstaller.c() {
                                @Override
                                public void a(ToastGbAppInstallResult toastGbAppInstallResult) {
                                    IapLog.i("ToastIapModule",
                                            "Install Result : " + toastGbAppInstallResult.getMessage());
                                }
                            });
                    }
                });
    }

    /**
     * Returns nothing. The outcome arrives later as a batch in iapPurchasesUpdatedListener. The
     * activity is stored so that batch can start the install step.
     */
    @Override
    public void launchPurchaseFlow(Activity activity,
                                   ToastGbIapPurchaseFlowParams purchaseFlowParams) {
        this.activity = activity;

        // "gamebasePayload" is stored as an extra under the same key that toToastPurchase and
        // toSubscriptionStatus read back, so the two must stay in sync.
        IapPurchaseFlowParams params = IapPurchaseFlowParams.newBuilder()
                .setProductId(purchaseFlowParams.getProductId())
                .putExtra("gamebasePayload",
                        purchaseFlowParams.getGamebasePayload())
                .setDeveloperPayload(purchaseFlowParams.getDeveloperPayload())
                .build();

        requireIapService().launchPurchaseFlow(activity, params);
    }

    @Override
    public void requestActivatedPurchases(Activity activity,
                                          final ToastGbIapPurchasesResponseListener listener) {
        // Only the GG store supports this query; other stores get a not supported error
        if (!"GG".equalsIgnoreCase(storeCode)) {
            // For stores other than "GG", the not-supported result is handed to
            // UiThreadHelper.runOnUiThread instead of being delivered directly.
            Runnable postRunner = new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesResponse(getStoreCode(),
                            ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            };
            UiThreadHelper.runOnUiThread(postRunner);
            return;
        }

        // Unlike the product and consumable queries, this path has no null-activity check.
        requireIapService().queryActivatedPurchases(activity,
                new IapService.PurchasesResponseListener() {
                    @Override
                    public void onPurchasesResponse(IapResult result,
                                                    List<IapPurchase> iapPurchases) {
                        ToastGbIapResult toastResult = toToastResult(result);
                        List<ToastGbIapPurchase> purchases;
                        // Same conversion rule as the other queries: an empty list when the SDK
                        // list is null on success, and null on failure.
                        if (toastResult.isSuccess()) {
                            purchases = new ArrayList<>();
                            if (iapPurchases != null) {
                                for (IapPurchase e : iapPurchases) {
                                    purchases.add(toToastPurchase(e));
                                }
                            }
                        } else {
                            purchases = null;
                        }

                        listener.onPurchasesResponse(getStoreCode(), toastResult, purchases);
                    }
                });
    }

    /**
     * Follows the product details query: only "GG" may pass a null activity. Other stores get an
     * invalid-parameter result synchronously, and "ONESTORE" may start the install step on 302.
     */
    @Override
    public void requestConsumablePurchases(final Activity activity,
                                          final ToastGbIapPurchasesResponseListener listener) {
        if (activity == null && !"GG".equalsIgnoreCase(storeCode)) {
            ToastGbIapResult result = ToastGbIapResult.newInvalidParameter(
                    "Activity cannot be null.");
            listener.onPurchasesResponse(storeCode, result, null);
            return;
        }

        requireIapService().queryConsumablePurchases(activity,
                new IapService.PurchasesResponseListener() {
                    @Override
                    public void onPurchasesResponse(IapResult result,
                                                    List<IapPurchase> iapPurchases) {
                        ToastGbIapResult toastResult = toToastResult(result);
                        List<ToastGbIapPurchase> purchases;
                        if (toastResult.isSuccess()) {
                            purchases = new ArrayList<>();
                            if (iapPurchases != null) {
                                for (IapPurchase e : iapPurchases) {
                                    purchases.add(toToastPurchase(e));
                                }
                            }
                        } else {
                            purchases = null;
                        }

                        // Delivered before the install step, as in requestProductDetails.
                        listener.onPurchasesResponse(getStoreCode(), toastResult, purchases);

                        if ("ONESTORE".equals(getStoreCode())
                                && toastResult.getCode() == 302)
                            ToastGbAppInstaller.updateOrInstall(activity,
                                    new ToastGbAppInstaller.c() {
                                @Override
                                public void a(ToastGbAppInstallResult toastGbAppInstallResult) {
                                    IapLog.i("ToastIapModule",
                                            "Install Result : " + toastGbAppInstallResult.getMessage());
                                }
                            });
                    }
                });
    }

    /**
     * Only "GG", ignoring case, reaches the service; isForce is passed through unchanged.
     */
    @Override
    public void requestSubscriptionsStatus(Activity activity, boolean isForce,
                                           final SubscriptionsStatusListener listener) {
        // Only the GG store supports this query; other stores get a not supported error
        if (!"GG".equalsIgnoreCase(storeCode)) {
            Runnable postRunner = new Runnable() {
                @Override
                public void run() {
                    listener.onSubscriptionsStatusResponse(getStoreCode(),
                            ToastGbIapResult.newNotSupportedModuleError(), null);
                }
            };
            UiThreadHelper.runOnUiThread(postRunner);
            return;
        }

        requireIapService().querySubscriptionsStatus(activity, isForce,
                new IapService.SubscriptionsStatusResponseListener() {
                    @Override
                    public void onSubscriptionsStatusResponse(IapResult result,
                                                              List<IapSubscriptionStatus> statusList) {
                        ToastGbIapResult toastResult = toToastResult(result);
                        List<SubscriptionStatus> subscriptionStatusList;
                        // A failed query yields a null list; a success yields a list of converted
                        // entries, empty if statusList is null.
                        if (toastResult.isSuccess()) {
                            subscriptionStatusList = new ArrayList<>();
                            if (statusList != null) {
                                for (IapSubscriptionStatus s : statusList) {
                                    SubscriptionStatus subscriptionStatus =
                                            toSubscriptionStatus(s);
                                    subscriptionStatusList.add(subscriptionStatus);
                                }
                            }
                        } else {
                            subscriptionStatusList = null;
                        }

                        listener.onSubscriptionsStatusResponse(getStoreCode(), toastResult,
                                subscriptionStatusList);
                    }
                });
    }

    /**
     * Must be called on the UI thread. The receiver is unregistered and the update listener
     * cleared before the service is disposed. iapService is then null, so later requests throw and
     * initialize() may run again.
     */
    @Override
    public void dispose() {
        synchronized (this) {
            IapLog.i(LOG_TAG, "Dispose the In-app purchase service. (" + storeCode + ").");

            Validate.runningOnUiThread(
                    "ToastIapModule#dispose() method should be called from the UI thread");

            LocalBroadcastManager.getInstance(appContext)
                    .unregisterReceiver(userIdChangedReceiver);

            // Cleared before the service is disposed, so any update batch arriving meanwhile is
            // dropped.
            this.purchasesUpdatedListener = null;

            if (iapService != null) {
                iapService.dispose();
                iapService = null;
            }
        }
    }

    /**
     * Copies code, message and cause unchanged, so SDK codes such as 302 keep their value for the
     * checks made after conversion.
     */
    private static ToastGbIapResult toToastResult(IapResult iapResult) {
        return new ToastGbIapResult(
                iapResult.getCode(),
                iapResult.getMessage(),
                iapResult.getCause());
    }

    /**
     * Synchronized against dispose(). Each call pushes the current ToastSdk user ID into the
     * service before returning it, so a request uses the latest ID even without a broadcast.
     */
    private synchronized IapService requireIapService() {
        if (iapService == null) {
            throw new IllegalStateException(
                    "The service is not valid. You must activate the service by calling ToastIapModule.initialize().");
        }
        iapService.setUserId(ToastSdk.getUserId());

        return iapService;
    }

    /**
     * Maps only identity and activation fields; prices are left to the builder's defaults.
     */
    private static ToastGbIapProduct toToastProduct(IapProduct iapProduct) {
        return new ToastGbIapProduct
                .Builder()
                .setProductId(iapProduct.getProductId())
                .setProductSeq(iapProduct.getProductSequence())
                .setProductType(iapProduct.getProductType())
                .setProductName(iapProduct.getProductTitle())
                .setProductDescription(iapProduct.getProductDescription())
                .setActive(iapProduct.isActivated())
                .build();
    }

    /**
     * Title and description fill both the plain and the localized name and description fields.
     */
    private static ToastGbIapProduct toToastProductDetails(IapProductDetails iapProductDetails) {
        return new ToastGbIapProduct
                .Builder()
                .setProductId(iapProductDetails.getProductId())
                .setProductSeq(iapProductDetails.getProductSequence())
                .setProductType(iapProductDetails.getProductType())
                .setProductName(iapProductDetails.getProductTitle())
                .setProductDescription(iapProductDetails.getProductDescription())
                .setActive(iapProductDetails.isActivated())
                .setPrice(iapProductDetails.getPrice())
                .setPriceAmountMicros(iapProductDetails.getPriceAmountMicros())
                .setCurrency(iapProductDetails.getPriceCurrencyCode())
                .setLocalizedPrice(iapProductDetails.getLocalizedPrice())
                .setLocalizedTitle(iapProductDetails.getProductTitle())
                .setLocalizedDescription(iapProductDetails.getProductDescription())
                .setSubscriptionPeriod(iapProductDetails.getSubscriptionPeriod())
                .setFreeTrialPeriod(iapProductDetails.getFreeTrialPeriod())
                .build();
    }

    /**
     * The store code comes from the purchase itself rather than from this module's storeCode.
     */
    private static ToastGbIapPurchase toToastPurchase(IapPurchase iapPurchase) {
        return ToastGbIapPurchase
                .newBuilder()
                .setStoreCode(iapPurchase.getStoreCode())
                .setProductSequence(iapPurchase.getProductSeq())
                .setProductId(iapPurchase.getProductId())
                .setProductType(iapPurchase.getProductType())
                .setPaymentSequence(iapPurchase.getPaymentSequence())
                .setPaymentId(iapPurchase.getPaymentId())
                .setOriginalPaymentId(iapPurchase.getOriginalPaymentId())
                .setLinkedPaymentId(iapPurchase.getLinkedPaymentId())
                .setPurchaseType(iapPurchase.getPurchaseType())
                .setPrice(iapPurchase.getPrice())
                .setPriceCurrencyCode(iapPurchase.getPriceCurrencyCode())
                .setUserId(iapPurchase.getUserId())
                .setAccessToken(iapPurchase.getAccessToken())
                .setExpiryTime(iapPurchase.getExpiryTime())
                .setPurchaseTime(iapPurchase.getPurchaseTime())
                .setGamebasePayload(iapPurchase.getExtra("gamebasePayload"))
                .setDeveloperPayload(iapPurchase.getDeveloperPayload())
                .build();
    }

    /**
     * Copies every status field one to one, and reads the payload extra under the same key that
     * launchPurchaseFlow() writes.
     */
    private static SubscriptionStatus toSubscriptionStatus(
            IapSubscriptionStatus iapSubscriptionStatus) {
        return SubscriptionStatus
                .newBuilder()
                .setStoreCode(iapSubscriptionStatus.getStoreCode())
                .setPaymentId(iapSubscriptionStatus.getPaymentId())
                .setOriginalPaymentId(iapSubscriptionStatus.getOriginalPaymentId())
                .setPaymentSequence(iapSubscriptionStatus.getPaymentSequence())
                .setProductId(iapSubscriptionStatus.getProductId())
                .setProductSeq(iapSubscriptionStatus.getProductSeq())
                .setProductType(iapSubscriptionStatus.getProductType())
                .setUserId(iapSubscriptionStatus.getUserId())
                .setPrice(iapSubscriptionStatus.getPrice())
                .setPriceCurrencyCode(iapSubscriptionStatus.getPriceCurrencyCode())
                .setAccessToken(iapSubscriptionStatus.getAccessToken())
                .setPurchaseType(iapSubscriptionStatus.getPurchaseType())
                .setPurchaseTime(iapSubscriptionStatus.getPurchaseTime())
                .setExpiryTime(iapSubscriptionStatus.getExpiryTime())
                .setDeveloperPayload(iapSubscriptionStatus.getDeveloperPayload())
                .setStatusCode(iapSubscriptionStatus.getStatusCode())
                .setStatusDescription(iapSubscriptionStatus.getStatusDescription())
                .setGamebasePayload(iapSubscriptionStatus.getExtra("gamebasePayload"))
                .build();
    }

    // Maps by declaration order: first zone to ALPHA, second to BETA, any other to REAL
    private static ServiceZone toServiceZone(ToastGbServiceZone serviceZone) {
        // Relies on ordinal values, so reordering the ToastGbServiceZone constants changes the
        // mapping; a null zone throws NullPointerException here.
        switch (serviceZone.ordinal()) {
            case 0:
                return ServiceZone.ALPHA;
            case 1:
                return ServiceZone.BETA;
            default:
                return ServiceZone.REAL;
        }
    }
}
