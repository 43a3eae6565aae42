/*
 * Implements the Google Play in-app purchase service by building a GoogleIapClient, turning each
 * public request into a task from GoogleIapTaskFactory, and running that task on an
 * IapTaskExecutor. Results from the query methods are posted to the caller's listener on the UI
 * thread. startSetup must run first: until it creates the executor and sets ready, runTask answers
 * every request at once with SERVICE_DISCONNECTED. The ready flag and the current IapAccount are
 * shared state guarded by lock, and setUserId and startSetup coordinate through them so a login
 * task is sent once both a user and a ready service exist. Purchase updates come back from the
 * client through onResult and reach the app's PurchasesUpdatedListener through
 * notifyPurchasesUpdated, as do failed purchase launches; dispose clears the state, shuts the
 * executor down and disposes the client.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ttba.SdkUsageAudit;
import com.pridalio.android.function.BiConsumer;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.IapTaskExecutor;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.google.task.GoogleIapTaskFactory;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;

/**
 * The builder in the constructor registers this object with the client, so the client reports
 * purchase updates by calling onResult.
 */
class GoogleIapServiceImpl extends GoogleIapService implements GoogleIapClient.PurchaseCallback {

    private static final String TAG = "GoogleIapService";

    /**
     * Kept for the usage audit recorded at the end of startSetup.
     */
    private final Context context;

    /**
     * Created once in the constructor, used to build every task, and disposed in dispose.
     */
    private final GoogleIapClient client;

    /**
     * Guards ready and account, which setUserId, startSetup, dispose and getUserId read or change.
     */
    private final Object lock = new Object();

    /**
     * Cleared by dispose; notifyPurchasesUpdated checks it for null on the UI thread, so updates
     * posted after disposal are dropped.
     */
    private IapService.PurchasesUpdatedListener purchasesListener;

    // Operations
    private IapTaskExecutor taskExecutor;

    // Internal states. Be protected by lock
    private boolean ready; // If true, we're ready to use client.
    /**
     * Null means no user. Set only by setUserId, cleared by dispose, and passed to every task
     * built here.
     */
    private IapAccount account; // Current user.

    GoogleIapServiceImpl(Context context,
                         String appKey,
                         IapService.PurchasesUpdatedListener purchasesUpdatedListener,
                         ServiceZone serviceZone) {
        this.context = context;
        this.client = new GoogleIapClient.Builder(context)
                              .setAppKey(appKey)
                              .setServiceZone(serviceZone)
                              .setPurchasesUpdatedListener(this)
                              .build();

        this.account = null;
        this.purchasesListener = purchasesUpdatedListener;
    }

    /**
     * No-op consumer for tasks whose result this class ignores: the setup task and login tasks.
     */
    private static BiConsumer<IapResult, Void> emptyConsumer() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void value) {

            }
        };
    }

    @Override
    public void startSetup(@Nullable IapService.SetupFinishedListener setupFinishedListener) {
        IapLog.d(TAG, "Start setup the google billing service."
                              + "\n- appKey: " + client.getAppKey()
                              + "\n- serviceZone: " + client.getServiceZone());

        // Precondition check; the executor field is written here and in dispose, which is also
        // required to run on the UI thread.
        Validate.runningOnUiThread("GoogleIapService#startSetup() method should be called from the UI thread");

        // Start setup the billing service.
        GoogleIapTaskFactory.create(client).setup(account, setupFinishedListener).execute(emptyConsumer());

        // Initialize the executor.
        this.taskExecutor = new IapTaskExecutor();

        // The executor is assigned before ready becomes true, so the deferred login below goes
        // through runTask rather than falling back to SERVICE_DISCONNECTED. If setUserId stored an
        // account before setup, that login is sent now.
        synchronized (lock) {
            ready = true;
            if (account != null) {
                loginWithToken(account);
            }
        }

        SdkUsageAudit.audit(context, "iap-google");
    }

    @Override
    public void queryProductDetails(@NonNull final Activity activity,
                                    @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // Each request builds a fresh task that captures the account as it is at call time; a
        // later setUserId does not change a task already created.
        IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> task = GoogleIapTaskFactory.create(client)
                                                                                .queryProductDetails(account);

        runTask(task, new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
            @Override
            public void accept(final IapResult result, final Pair<List<IapProductDetails>, List<IapProduct>> value) {
                // Listeners are called on the UI thread whatever thread the consumer runs on,
                // including the immediate disconnected path in runTask.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<IapProductDetails> iapProductDetailsList = null;
                        List<IapProduct> iapProductList = null;

                        // value is null when runTask reports a disconnected service, and the
                        // listener then receives null for both lists.
                        if (value != null) {
                            iapProductDetailsList = value.first;
                            iapProductList = value.second;
                        }

                        listener.onProductDetailsResponse(result,
                                iapProductDetailsList,
                                iapProductList);
                    }
                });
            }
        });
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        IapTask<Void> task = GoogleIapTaskFactory.create(client)
                                     .launchPurchaseFlow(activity, account, params);

        runTask(task, new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(final IapResult result, final Void value) {
                // Only a failed launch is reported from here, wrapped as a one-element
                // IapPurchaseResult list and sent to the purchases listener. A successful launch
                // produces no callback at this point.
                if (result.isFailure()) {
                    IapPurchaseResult errorPurchaseResult = new IapPurchaseResult(result);
                    List<IapPurchaseResult> purchaseResultList = Collections.singletonList(errorPurchaseResult);
                    notifyPurchasesUpdated(purchaseResultList);
                }
            }
        });
    }

    @Override
    public void queryActivatedPurchases(@NonNull final Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        IapTask<List<IapPurchase>> task = GoogleIapTaskFactory.create(client)
                                                  .queryActivatedPurchases(account);

        runTask(task, new BiConsumer<IapResult, List<IapPurchase>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchase> value) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(result, value);
                    }
                });
            }
        });
    }

    @Override
    public void queryConsumablePurchases(@NonNull final Activity activity,
                                         @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        IapTask<List<IapPurchase>> task = GoogleIapTaskFactory.create(client)
                                                  .queryConsumablePurchases(account);

        runTask(task, new BiConsumer<IapResult, List<IapPurchase>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchase> value) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(result, value);
                    }
                });
            }
        });
    }

    @Override
    public void querySubscriptionsStatus(@NonNull final Activity activity,
                                         boolean includeAllSubscriptions,
                                         @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        // includeAllSubscriptions is passed to the task unchanged.
        IapTask<List<IapSubscriptionStatus>> task = GoogleIapTaskFactory.create(client)
                                                            .querySubscriptionsStatus(account, includeAllSubscriptions);

        runTask(task, new BiConsumer<IapResult, List<IapSubscriptionStatus>>() {
            @Override
            public void accept(final IapResult result, final List<IapSubscriptionStatus> value) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSubscriptionsStatusResponse(result, value);
                    }
                });
            }
        });
    }

    /**
     * Runs the task on the executor. If setup has not completed or dispose has run, it instead
     * calls the consumer at once on the calling thread with SERVICE_DISCONNECTED and a null value.
     * Example: queryActivatedPurchases before startSetup reaches its listener with
     * SERVICE_DISCONNECTED and null purchases.
     */
    private <T> void runTask(IapTask<T> task, BiConsumer<IapResult, T> consumer) {
        // Copied to a local so that a dispose nulling the field between the check and execute
        // cannot cause a null dereference.
        IapTaskExecutor executor = this.taskExecutor;
        if (!ready || executor == null) {
            // Disconnected state.
            final IapResult result = IapResults.SERVICE_DISCONNECTED;
            consumer.accept(result, null);
            return;
        }

        executor.execute(task, consumer);
    }

    /**
     * Login with the given account.
     */
    private void loginWithToken(@NonNull IapAccount account) {

        // The login result is ignored; when the service is not ready, runTask reports
        // SERVICE_DISCONNECTED to the no-op consumer and nothing happens.
        final IapTask<Void> task = GoogleIapTaskFactory.create(client)
                                           .login(account);

        runTask(task, emptyConsumer());
    }

    /**
     * Processes the purchases updated by the client.
     *
     * @param result the result of the update.
     * @param purchases the updated purchases.
     */
    @Override
    public void onResult(@NonNull IapResult result, @Nullable List<GoogleIapClient.UpdatedPurchase> purchases) {
        IapLog.d(TAG, "Purchases updated."
                + "\n- code: " + result.getCode()
                + "\n- message: " + result.getMessage()
                + "\n- purchases: " + purchases);

        // The client's raw result and purchases are not forwarded directly; a task for the current
        // account reprocesses them into IapPurchaseResult values first.
        IapTask<List<IapPurchaseResult>> task = GoogleIapTaskFactory.create(client)
                                                        .reprocessPurchases(account, result, purchases);
        runTask(task, new BiConsumer<IapResult, List<IapPurchaseResult>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchaseResult> purchaseResultList) {
                // The app listener is called only when reprocessing yields a non-empty list. A
                // null or empty list, including the disconnected case, produces no notification.
                if (purchaseResultList != null && !purchaseResultList.isEmpty()) {
                    notifyPurchasesUpdated(purchaseResultList);
                }
            }
        });
    }

    /**
     * Posts to the UI thread and reads purchasesListener there, so an update queued before dispose
     * is dropped if dispose clears the listener first.
     */
    private void notifyPurchasesUpdated(final List<IapPurchaseResult> purchaseResultList) {

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener != null) {
                    purchasesListener.onPurchasesUpdated(purchaseResultList);
                }
            }
        });
    }

    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the google billing service.");

        Validate.runningOnUiThread("GoogleIapService#dispose() method should be called from the UI thread");

        // Clearing ready under the lock first makes later runTask calls report
        // SERVICE_DISCONNECTED instead of using the executor being shut down.
        synchronized (lock) {
            this.ready = false;
            this.account = null;
        }

        // Nulling the field leaves runTask without an executor until a new startSetup creates one.
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        this.purchasesListener = null;
        this.client.dispose();
    }

    /**
     * Changing to a different id first clears the account, so an empty id, or a failed
     * IapAccount.create, leaves no user. A login task is sent only when the service is ready and
     * an account was created; otherwise startSetup sends it later.
     */
    @Override
    public void setUserId(String userId) {
        synchronized (lock) {
            IapLog.d(TAG, "Set the user id: " + userId);

            String oldUserId = account != null ? account.getAccountId() : null;

            // TextUtils.equals treats two nulls as equal, so clearing an already empty user, or
            // setting the same id again, returns without logging in again.
            if (TextUtils.equals(oldUserId, userId)) {
                return;
            }

            account = null;

            if (!TextUtil.isEmpty(userId)) {
                try {
                    account = IapAccount.create(userId);

                } catch (IapException e) {
                    // A failed account creation is logged and leaves account null, so the check
                    // below skips the login.
                    AbstractIapLogger.of(client)
                            .error("LOGIN", "LOGIN", TextUtil.emptyStringIfNull(e.getMessage()), account, e);
                }
            }

            if (!ready || account == null) {
                return;
            }

            loginWithToken(account);
        }
    }

    @Override
    public String getUserId() {
        // Read under the lock so callers see the value last written by setUserId or dispose.
        synchronized (lock) {
            return account != null ? account.getAccountId() : null;
        }
    }
}
