/*
 * Static entry point for in-app purchases that owns a single IapService shared by all callers.
 * initialize must run first: it replaces any existing service and builds a new one from the given
 * configuration, with a forwarder as its purchases-updated listener. It then gives the service the
 * current user ID, registers for user-ID-change broadcasts and starts setup. Query and purchase
 * calls go through getService, which throws until a service exists and refreshes the user ID on
 * each call. Purchase updates fan out to the listeners registered here, and the service is guarded
 * by the ToastIap class lock.
 */
package com.pridalio.android.iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapService.ProductDetailsResponseListener;
import com.pridalio.android.iap.IapService.PurchasesResponseListener;
import com.pridalio.android.iap.IapService.PurchasesUpdatedListener;
import com.pridalio.android.iap.IapService.SetupFinishedListener;
import com.pridalio.android.iap.IapService.SubscriptionsStatusResponseListener;

import java.util.ArrayList;
import java.util.List;

public class ToastIap {
    private static final String TAG = "ToastIap";

    private static IapService service;

    /**
     * Guarded by its own monitor rather than the class lock, so adding or removing listeners does
     * not contend with service calls.
     */
    private static final List<PurchasesUpdatedListener> purchasesUpdatedListeners = new ArrayList<>();
    /**
     * Handed to the service once in initialize, so listeners added or removed later take effect
     * without rebuilding the service. Each update goes to every registered listener in
     * registration order while the list lock is held.
     */
    private static final PurchasesUpdatedListener purchasesUpdatedForwarder = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(List<IapPurchaseResult> results) {
            synchronized (purchasesUpdatedListeners) {
                for (PurchasesUpdatedListener listener : purchasesUpdatedListeners) {
                    listener.onPurchasesUpdated(results);
                }
            }
        }
    };

    /**
     * Pushes the latest user ID into the service when the user-ID-changed broadcast arrives; the
     * null test covers a broadcast that lands after dispose has cleared the service.
     */
    private static final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IapLog.i(TAG, "User id changed.");

            synchronized (ToastIap.class) {
                if (service != null) {
                    service.setUserId(ToastSdk.getUserId());
                }
            }
        }
    };

    private static Context appContext;
    /**
     * Only initialize writes this flag, setting it to true.
     */
    private static boolean initialized;

    public static synchronized void initialize(ToastIapConfiguration configuration) {
        IapLog.i(TAG, "Initialize the TOAST In-app purchase service.");
        IapLog.d(TAG, configuration.toString());

        // Disposing first unregisters the receiver through the previous appContext, which is why
        // appContext is reassigned only afterwards.
        if (service != null) {
            IapLog.w(TAG, "Service is already valid.");

            dispose();
        }

        appContext = configuration.getContext();

        final IapConfiguration iapConfig = IapConfiguration.newBuilder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setStoreCode(configuration.getStoreCode())
                .setServiceZone(configuration.getServiceZone())
                .setPurchasesUpdatedListener(purchasesUpdatedForwarder)
                .build();

        service = IapServices.newService(iapConfig);
        service.setUserId(ToastSdk.getUserId());

        final IntentFilter userIdChangedFilter = new IntentFilter("com.pridalio.core.USER_ID_CHANGED");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(userIdChangedReceiver, userIdChangedFilter);

        // The setup result is only logged here; initialized is set below regardless of it, so the
        // flag means initialize ran, not that setup succeeded.
        service.startSetup(new SetupFinishedListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(TAG, "In-app purchase service setup process successful.");
                } else {
                    IapLog.e(TAG, "Failed to setup in-app purchase service: " + result.toJsonPrettyString());
                }
            }
        });

        initialized = true;
    }

    public static boolean isInitialized() {
        synchronized (ToastIap.class) {
            return initialized;
        }
    }

    public static void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params) {
        synchronized (ToastIap.class) {
            getService().launchPurchaseFlow(activity, params);
        }
    }

    /**
     * A static synchronized method takes the same ToastIap.class lock as the explicit synchronized
     * blocks in the other query methods.
     */
    public static synchronized void queryActivatedPurchases(Activity activity, PurchasesResponseListener listener) {
        getService().queryActivatedPurchases(activity, listener);
    }

    public static void queryConsumablePurchases(Activity activity, PurchasesResponseListener listener) {
        synchronized (ToastIap.class) {
            getService().queryConsumablePurchases(activity, listener);
        }
    }

    public static void queryProductDetails(Activity activity, ProductDetailsResponseListener listener) {
        synchronized (ToastIap.class) {
            getService().queryProductDetails(activity, listener);
        }
    }

    /**
     * Delegates with force set to false.
     */
    public static void querySubscriptionsStatus(Activity activity,
                                                SubscriptionsStatusResponseListener listener) {
        synchronized (ToastIap.class) {
            querySubscriptionsStatus(activity, false, listener);
        }
    }

    public static void querySubscriptionsStatus(Activity activity,
                                                boolean force,
                                                SubscriptionsStatusResponseListener listener) {
        synchronized (ToastIap.class) {
            getService().querySubscriptionsStatus(activity, force, listener);
        }
    }

    public static void registerPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        synchronized (purchasesUpdatedListeners) {
            purchasesUpdatedListeners.add(listener);
        }
    }

    /**
     * Runs under the same class lock that initialize and dispose take, so the service can't be
     * swapped while this method reads it. It resets the user ID from ToastSdk on every call, so
     * each request carries the current ID even without the broadcast.
     */
    static IapService getService() {
        synchronized (ToastIap.class) {
            if (service == null) {
                throw new IllegalStateException("The service is not valid. You must activate " +
                        "the service by calling ToastIap.startSetup().");
            }

            service.setUserId(ToastSdk.getUserId());

            return service;
        }
    }

    /**
     * Unregisters the receiver before disposing and clearing the service; each step checks for
     * null, so calling it before anything was initialized only logs.
     */
    private static synchronized void dispose() {
        IapLog.i(TAG, "Dispose the In-app purchase service.");

        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(userIdChangedReceiver);
        }

        if (service != null) {
            service.dispose();
            service = null;
        }
    }

    public static void unregisterPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        synchronized (purchasesUpdatedListeners) {
            purchasesUpdatedListeners.remove(listener);
        }
    }
}
