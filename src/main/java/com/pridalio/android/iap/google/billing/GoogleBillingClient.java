/*
 * Wraps the Play BillingClient in a connection state machine that every operation passes through.
 * Each call first runs connect on the UI thread through startServiceConnection, which starts,
 * waits on or reuses the connection. Only then does it perform the billing request; otherwise it
 * reports the connection failure to the operation's callback. startSetup must be called first to
 * create the BillingClient; endConnection closes and drops it, after which operations report
 * SERVICE_DISCONNECTED. The blocking variants, for worker threads, start the asynchronous call and
 * wait on a BlockingResult until its listener fires. Purchase updates from the library arrive in
 * onPurchasesUpdated and are forwarded to the registered listener.
 */
package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * Wraps the Google Play {@link BillingClient}.
 */
class GoogleBillingClient implements PurchasesUpdatedListener, BillingApi {

    private static final String TAG = "GoogleBillingClientImpl";

    /**
     * Held in billingVersion until a connection attempt finishes, and kept when reading the
     * version fails.
     */
    private static final int UNKNOWN_VERSION = -1;

    private final Context context;

    /**
     * Refreshed by readBillingVersion after every finished connection attempt.
     */
    private int billingVersion = UNKNOWN_VERSION;

    // 0: DISCONNECTED, 1: CONNECTING, 2: CONNECTED, 3: CLOSED
    private int connectionState = 0;

    /**
     * Created by startSetup and set to null by endConnection. While it is null, every operation
     * reports SERVICE_DISCONNECTED.
     */
    private BillingClient billingClient;

    private PurchasesUpdatedListener updatedListener;

    GoogleBillingClient(Context context) {
        this(context, null);
    }

    GoogleBillingClient(Context context, PurchasesUpdatedListener updatedListener) {
        // Storing the application context rather than the given one keeps an Activity from being
        // held by the billing client built later.
        this.context = context.getApplicationContext();
        this.updatedListener = updatedListener;
    }

    /**
     * Used for debug messages; any value outside 0 to 3 throws.
     */
    private String stateToString(int state) {
        switch (state) {
            case 0:
                return "DISCONNECTED";

            case 1:
                return "CONNECTING";

            case 2:
                return "CONNECTED";

            case 3:
                return "CLOSED";

            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    /**
     * Hops to the UI thread because connect requires it, then passes the setup result to callback.
     * Disconnect notifications are not forwarded; connect resets the state itself when they
     * happen.
     */
    private void startServiceConnection(final ResultCallback callback) {
        logDebug("Start service connection.");

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connect(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() { }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        callback.onResult(billingResult);
                    }
                });
            }
        });
    }

    private interface ResultCallback {
        void onResult(BillingResult result);
    }

    @Override
    public void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener updatedListener) {
        this.updatedListener = updatedListener;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        IapLog.i(TAG, "Purchase updated.");

        // A successful update without purchases is not forwarded.
        if (BillingResultUtil.isSuccess(result) && (purchases == null || purchases.isEmpty())) {
            return;
        }

        // Any non-OK result is forwarded even when purchases is null.
        if (updatedListener != null) {
            updatedListener.onPurchasesUpdated(result, purchases);
        }
    }

    @Override
    @MainThread
    public void endConnection() {
        logDebug("Disposing the billing client.");

        Validate.runningOnUiThread();

        // CLOSED is set before the client is dropped. connect then sees the null client and
        // reports SERVICE_DISCONNECTED before reaching the CLOSED case, and startSetup resets the
        // state to DISCONNECTED.
        connectionState = 3;

        if (billingClient != null) {
            billingClient.endConnection();
        }

        billingClient = null;
    }

    @Override
    @MainThread
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * UNKNOWN_VERSION until the first connection attempt has finished.
     */
    @Override
    public int getBillingVersion() {
        return billingVersion;
    }

    @Override
    public List<SkuDetails> querySkuDetailsBlocking(SkuDetailsParams params) throws BillingException, InterruptedException {

        // If main thread is blocked until onSkuDetailsResponse() is called,
        // |blockingResult| would never be set. So control flow should not be passed from here.
        Validate.runningNotOnUiThread();

        // Built with no timeout, so this waits until the listener fires.
        final BlockingResult<List<SkuDetails>> blockingResult = new BlockingResult<>();

        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
                blockingResult.setResult(result, skuDetails);
            }
        });

        // Throws BillingException for any non-OK response. An OK response with a null list becomes
        // a BillingResults.ERROR exception below.
        List<SkuDetails> skuDetails = blockingResult.await();

        if (skuDetails == null) {
            throw new BillingException(BillingResults.ERROR);
        }

        return skuDetails;
    }

    @Override
    public List<Purchase> queryPurchasesBlocking(String skuType) throws BillingException, InterruptedException {

        // If main thread is blocked until onQueryPurchasesResponse() is called,
        // |blockingResult| would never be set. So control flow should not be passed from here.
        Validate.runningNotOnUiThread();

        final BlockingResult<List<Purchase>> blockingResult = new BlockingResult<>();

        queryPurchasesAsync(skuType, new PurchasesQueryListener() {
            @Override
            public void onResult(BillingResult result, List<Purchase> purchases) {
                blockingResult.setResult(result, purchases);
            }
        });

        // Same rules as querySkuDetailsBlocking: a non-OK response throws, and a null list with OK
        // becomes ERROR.
        List<Purchase> purchases = blockingResult.await();

        if (purchases == null) {
            throw new BillingException(BillingResults.ERROR);
        }

        return purchases;
    }

    @Override
    @MainThread
    public void launchBillingFlow(final Activity activity, final BillingFlowParams params) {

        // launchBillingFlow has no callback of its own, so a failed connection or a missing client
        // is reported to the purchases listener with null purchases. Either failure is silently
        // dropped if no listener is set.
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtil.isFailure(result)) {
                    // Issue a failure callback.
                    if (updatedListener != null) {
                        // Notify a failure result to the listener.
                        updatedListener.onPurchasesUpdated(result, null);
                    }
                    return;
                }

                if (billingClient == null) {
                    // startSetup() was not called or the client has already been disposed.
                    // Issue a failure callback to establish a contract.
                    if (updatedListener != null) {
                        // Notify a failure result to the listener.
                        updatedListener.onPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED, null);
                    }
                    return;
                }

                logDebug("Launching in-app purchase flow. Replace old SKU? " + (params.getOldSku() != null));

                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    @Override
    public void acknowledgePurchaseBlocking(AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        // If main thread is blocked until onAcknowledgePurchaseResponse() is called,
        // |blockingResult| would never be set. So control flow should not be passed from here.
        Validate.runningNotOnUiThread();

        // The value type is unused; await either returns after an OK response or throws, and that
        // is what this method relies on.
        final BlockingResult<?> blockingResult = new BlockingResult<>();

        acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                blockingResult.setResult(result, null);
            }
        });

        blockingResult.await();
    }

    @Override
    @MainThread
    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        // A failed connection is passed through as-is and a null client becomes
        // SERVICE_DISCONNECTED; both go to the given listener, as in the other asynchronous
        // operations.
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtil.isFailure(result)) {
                    // Issue a failure callback.
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }

                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_DISCONNECTED);
                    return;
                }

                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    @Override
    public void consumeBlocking(ConsumeParams params) throws BillingException, InterruptedException {
        // If main thread is blocked until onConsumeResponse() is called,
        // |blockingResult| would never be set. So control flow should not be passed from here.
        Validate.runningNotOnUiThread();

        final BlockingResult<?> blockingResult = new BlockingResult<>();

        consume(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                blockingResult.setResult(result, null);
            }
        });

        blockingResult.await();
    }

    @Override
    @MainThread
    public void consume(final ConsumeParams params, final ConsumeResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtil.isFailure(result)) {
                    // Issue a failure callback.
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }

                if (billingClient == null) {
                    listener.onConsumeResponse(BillingResults.SERVICE_DISCONNECTED, params.getPurchaseToken());
                    return;
                }

                billingClient.consumeAsync(params, listener);
            }
        });
    }

    @Override
    @MainThread
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtil.isFailure(result)) {
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingResults.SERVICE_DISCONNECTED, null);
                    return;
                }

                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    @Override
    @MainThread
    public void startSetup(final SetupListener listener) {
        logDebug("Starting setup.");

        Validate.runningOnUiThread();

        // Create a new billing client.
        billingClient = buildBillingClient();
        // Each startSetup builds a fresh client and resets the state to DISCONNECTED, so a client
        // closed by endConnection can be set up again and connect starts a new connection.
        connectionState = 0;

        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                // The listener receives the connection result whether or not it succeeded.
                listener.onSetupFinished(result);
            }
        });
    }

    @Override
    @MainThread
    public void queryPurchasesAsync(final String skuType, final PurchasesQueryListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(BillingResult result) {
                if (BillingResultUtil.isFailure(result)) {
                    listener.onResult(result, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onResult(BillingResults.SERVICE_DISCONNECTED, null);
                    return;
                }

                // queryPurchases returns synchronously, so the listener is called inside this
                // callback on the UI thread.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
                listener.onResult(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
            }
        });
    }

    /**
     * Drives the connection state machine on the UI thread. Example: two operations arrive while
     * DISCONNECTED. The first moves the state to CONNECTING and starts the connection. The second
     * sees CONNECTING and re-runs connect every 10 ms until the first finishes. It then gets OK if
     * the state reached CONNECTED, or starts a new attempt if the first failed back to
     * DISCONNECTED.
     */
    @MainThread
    void connect(final BillingClientStateListener listener) {

        Validate.runningOnUiThread();

        // Read once so the log and the switch use the same value.
        final int connectionState = this.connectionState;

        logDebug("Current connection state: " + stateToString(connectionState));

        // Checked before the switch, so after endConnection (state CLOSED, client null) callers
        // get SERVICE_DISCONNECTED instead of the CLOSED exception.
        if (billingClient == null) {
            // This work could be cancelled by the call to the endConnection()
            listener.onBillingSetupFinished(BillingResults.SERVICE_DISCONNECTED);
            return;
        }

        switch (connectionState) {
            // Connect now if the connection is disconnected.
            case 0:
                logDebug("Try connecting to a billing service.");

                // Set before startConnection so callers arriving meanwhile wait in the CONNECTING
                // case rather than opening a second connection.
                this.connectionState = 1;

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        logDebug("Billing service has been disconnected.");

                        // A dropped connection returns to DISCONNECTED, so the next operation
                        // reconnects.
                        GoogleBillingClient.this.connectionState = 0;
                        listener.onBillingServiceDisconnected();
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        logDebug("Billing setup is finished. Response code: " + result.getResponseCode());

                        if (BillingResultUtil.isSuccess(result)) {
                            logDebug("Billing service connection succeeded.");
                            GoogleBillingClient.this.connectionState = 2;
                        } else {
                            logDebug("Billing service connection failed.");
                            // A failed setup also returns to DISCONNECTED, letting a later call
                            // retry.
                            GoogleBillingClient.this.connectionState = 0;
                        }

                        // The version is read after each finished attempt, successful or not.
                        readBillingVersion();

                        listener.onBillingSetupFinished(result);
                    }
                });
                break;

            // Try again later while connecting.
            case 1:
                logDebug("Billing service is connecting.");

                // Retries by posting to the UI thread instead of blocking it, since the connection
                // result itself is delivered there.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(listener);
                    }
                }, 10);
                break;

            case 2:
                logDebug("Billing service is already connected.");

                listener.onBillingSetupFinished(BillingResults.OK);
                break;

            case 3:
                throw new IllegalStateException("Invalid connection state.");

            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @VisibleForTesting
    void postDelayed(Runnable runnable, long delayMillis) {
        // Schedules the connect retries on the UI thread.
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMillis);
    }

    @MainThread
    @NonNull
    BillingClient buildBillingClient() {
        Validate.runningOnUiThread();

        // This object is registered as the library's purchase listener, so purchase updates enter
        // through onPurchasesUpdated.
        return BillingClient.newBuilder(context)
                       .enablePendingPurchases()
                       .setListener(this)
                       .build();
    }

    @MainThread
    void readBillingVersion() {
        // A null client, or any of the three reflection exceptions from BillingVersionReader,
        // leaves the version at UNKNOWN_VERSION.
        int version = UNKNOWN_VERSION;
        if (billingClient != null) {
            try {
                version = BillingVersionReader.read(billingClient);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        logDebug("Billing version: " + version);

        this.billingVersion = version;
    }

    private static void logDebug(String message) {
        // Debug logging is disabled.
    }
}
