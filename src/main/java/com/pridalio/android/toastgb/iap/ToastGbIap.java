package com.pridalio.android.toastgb.iap;

import app.iap.toastgb.adapter.base.SubscriptionsStatusListener;

import android.app.Activity;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.mobill.MobillConfig;
import com.pridalio.android.toastgb.iap.module.IapModule;
import com.pridalio.android.toastgb.iap.module.IapModuleContainer;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 이 클래스는 SDK(Software Development Kit)의 인앱 결제(In-App Purchase) 기능을 제공합니다.
 *
 * 인앱 결제 서비스를 사용 준비하려면 {@link #initialize(ToastGbIapConfiguration)} 메서드를 최초로 한 번 호출해야 하며,
 * {@link #requestProductDetails(Activity, String, ToastGbIapProductDetailsResponseListener)} 또는 {@link #purchase(Activity, String, ToastGbIapPurchaseFlowParams, ToastGbIapPurchaseResponseListener)}
 * 같은 다른 메서드를 사용하기 전에 반드시 초기화되어야 합니다.
 *
 * This class provides the in-app purchase function of the SDK(Software Development Kit).
 *
 * The {@link #initialize(ToastGbIapConfiguration)} method must be called once to prepare the in-app purchase service for use,
 * and must be initialized before using other methods such as {@link #requestProductDetails(Activity, String, ToastGbIapProductDetailsResponseListener)} or {@link #purchase(Activity, String, ToastGbIapPurchaseFlowParams, ToastGbIapPurchaseResponseListener)}.
 */
public final class ToastGbIap {

    /**
     * Allows one pending purchase at a time: purchase sets it via compareAndSet, and only the
     * updated listener clears it, after delivering the matching result.
     */
    public static final AtomicBoolean purchaseInProgress = new AtomicBoolean();
    /**
     * Receives results from every module. For the pending app key, the first failed result, or
     * else the first success for the pending product, answers purchase(). That result goes to the
     * response listener and is removed; the rest go to the updated listener.
     */
    public static final ToastGbIapPurchasesUpdatedListener purchasesUpdatedListener = new ToastGbIapPurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(String appKey, List<ToastGbIapPurchaseResult> purchaseResults) {
            // Index of the result that answers the pending purchase, failed or successful; -1
            // means none.
            int failedResultIndex = -1;
            // A null current key never matches, so with no pending purchase every result is passed
            // through.
            if (appKey.equalsIgnoreCase(getCurrentAppKey())) {
                failedResultIndex = failedResultIndex(purchaseResults);
                // Any failure in the batch takes priority and is treated as the pending purchase's
                // answer, whichever product it belongs to.
                if (failedResultIndex == -1 && getCurrentProductId() != null) {
                    failedResultIndex = successfulProductIndex(purchaseResults, getCurrentProductId());
                }
            }
            if (failedResultIndex != -1) {
                ToastGbIapPurchaseResult result = purchaseResults.get(failedResultIndex);
                // Reads and clears the pending state under the same lock purchase() uses to set
                // it.
                synchronized (getLock()) {
                    if (getPurchaseResponseListener() != null) {
                        getPurchaseResponseListener().onPurchaseResponse(appKey, result, result.getPurchase());
                        setCurrentProductId(null);
                        setCurrentAppKey(null);
                        setPurchaseResponseListener(null);
                        // Cleared last, so a new purchase can start only after this response has
                        // been delivered.
                        getPurchaseInProgress().set(false);
                    }
                }
                // The list is changed in place, so modules must pass a mutable list. The result is
                // removed even when no response listener is set.
                purchaseResults.remove(failedResultIndex);
            }
            if (!purchaseResults.isEmpty()) {
                dispatchPurchasesUpdated(appKey, purchaseResults);
            }
        }
    };
    /**
     * Guards the pending purchase fields; module setup and the updated listener use the
     * ToastGbIap.class monitor instead.
     */
    public static final Object lock = new Object();
    /**
     * Serializes initialize calls, so the ToastGbIap.class monitor is not held while waiting for
     * the UI thread.
     */
    private static final Object initializeLock = new Object();

    public static boolean initialized;
    public static String currentAppKey;
    public static String currentProductId;
    public static IapModuleContainer moduleContainer;
    public static ToastGbIapPurchaseResponseListener purchaseResponseListener;
    public static ToastGbIapPurchaseUpdatedListener purchaseUpdatedListener;

    public static AtomicBoolean getPurchaseInProgress() {
        return purchaseInProgress;
    }

    public static Object getLock() {
        return lock;
    }

    public static ToastGbIapPurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public static ToastGbIapPurchaseResponseListener getPurchaseResponseListener() {
        return purchaseResponseListener;
    }

    public static String getCurrentAppKey() {
        return currentAppKey;
    }

    public static String setCurrentAppKey(String currentAppKey) {
        ToastGbIap.currentAppKey = currentAppKey;
        return currentAppKey;
    }

    public static String getCurrentProductId() {
        return currentProductId;
    }

    public static String setCurrentProductId(String currentProductId) {
        ToastGbIap.currentProductId = currentProductId;
        return currentProductId;
    }

    public static ToastGbIapPurchaseResponseListener setPurchaseResponseListener(ToastGbIapPurchaseResponseListener purchaseResponseListener) {
        ToastGbIap.purchaseResponseListener = purchaseResponseListener;
        return purchaseResponseListener;
    }

    public static int failedResultIndex(List<ToastGbIapPurchaseResult> purchaseResults) {
        return findFailedResultIndex(purchaseResults);
    }

    public static int successfulProductIndex(List<ToastGbIapPurchaseResult> purchaseResults, String currentProductId) {
        return findSuccessfulProductIndex(purchaseResults, currentProductId);
    }

    public static void dispatchPurchasesUpdated(String appKey, List<ToastGbIapPurchaseResult> purchaseResults) {
        notifyPurchaseUpdated(appKey, purchaseResults);
    }

    /**
     * 지정된 App Key와 연관된 {@link IapModule} 모듈을 반환합니다.
     * 초기화되지 않은 경우 {@link IllegalStateException}을 발생시킵니다.
     */
    public static IapModule getModule(String appKey) {
        synchronized (ToastGbIap.class) {
            if (moduleContainer == null) {
                throw new IllegalStateException("The in-app purchase service is not valid. You must activate the service by calling ToastGbIap.initialize().");
            }
            return moduleContainer.get(appKey);
        }
    }

    /**
     * 인앱 결제 서비스를 초기화합니다. 기존 모듈이 있으면 해제한 후 새 모듈을 생성하고 초기화합니다.
     *
     * Initializes the in-app purchase service. Existing modules are disposed before new modules are created and initialized.
     *
     * @param configuration 인앱 서비스 설정.
     *                      <br>In-app service configuration.
     */
    public static void initialize(ToastGbIapConfiguration configuration) {
        synchronized (initializeLock) {
            Validate.notNull(configuration, "ToastGbIapConfiguration cannot be null.");
            IapModuleContainer previousContainer;
            synchronized (ToastGbIap.class) {
                previousContainer = moduleContainer;
            }
            // Existing modules are disposed on the UI thread before the container is replaced.
            if (previousContainer != null) {
                try {
                    disposeModules(previousContainer);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; initialization goes on with the new container.
                    e.printStackTrace();
                }
            }

            // Applied before the new container is created and its modules initialized.
            MobillConfig.setForcedUrl(configuration.getForcedUrl());

            // 모듈 컨테이너 생성. 아직 초기화되지 않음.
            IapModuleContainer container = IapModuleContainer.create(configuration);

            // UI 스레드에서 모듈 초기화가 끝날 때까지 대기함.
            try {
                initializeModules(container);
            } catch (InterruptedException e) {
                // An interrupt is only logged; initialized still becomes true below.
                e.printStackTrace();
            }

            synchronized (ToastGbIap.class) {
                moduleContainer = container;
                initialized = true;
            }
        }
    }

    /**
     * 초기화 상태를 가져옵니다.
     *
     * Gets initialization status.
     *
     * @return
     *     초기화 상태. {@code true} 완료. {@code false} 미완료.
     *     <br>Initialization status. {@code true} completed, and {@code false} uncompleted.
     */
    public static boolean isInitialized() {
        synchronized (ToastGbIap.class) {
            return initialized;
        }
    }

    /**
     * UI 스레드에서 각 모듈의 디버그 모드와 구매 업데이트 리스너를 설정하고 모듈을 초기화합니다.
     *
     * Sets the debug mode and the purchases updated listener of each module and initializes it on the UI thread.
     */
    public static void initializeModules(final IapModuleContainer moduleContainer) throws InterruptedException {
        // When called from initialize this runs with the initialize lock held, so module code run
        // here on the UI thread must not call initialize.
        runOnMainThreadAndWait(new Runnable() {
            @Override
            public void run() {
                for (
                        IapModule module : moduleContainer.getAll()
                ) {
                    // Debug mode is read once here; later changes are not pushed to modules until
                    // the next initialize.
                    module.setDebugMode(ToastSdk.isDebugMode());
                    // Every module reports to the shared listener, which routes results between
                    // purchase() and the updated listener.
                    module.setPurchasesUpdatedListener(getPurchasesUpdatedListener());
                    module.initialize();
                }
            }
        });
    }

    /**
     * 기 초기화된 인앱 결제 서비스를 해제합니다.
     *
     * Releases the already initialized in-app purchase service.
     */
    public static void disposeModules(final IapModuleContainer moduleContainer) throws InterruptedException {
        runOnMainThreadAndWait(new Runnable() {
            @Override
            public void run() {
                for (
                        IapModule module : moduleContainer.getAll()
                ) {
                    module.dispose();
                }
            }
        });
    }

    /**
     * UI 스레드에서 작업을 실행하고 끝날 때까지 대기합니다. 이미 UI 스레드이면 바로 실행합니다.
     *
     * Runs the task on the UI thread and waits until it finishes. Runs it directly when already on the UI thread.
     */
    public static void runOnMainThreadAndWait(final Runnable runnable) throws InterruptedException {
        // On the UI thread the task runs inline, since waiting there would block the thread that
        // has to run it.
        if (!UiThreadHelper.isOnUiThread()) {
            final Object waitLock = new Object();
            // One-element array so the anonymous Runnable can set the flag; it is read and written
            // only under waitLock.
            final boolean[] finished = new boolean[1];
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (waitLock) {
                        runnable.run();
                        finished[0] = true;
                        waitLock.notify();
                    }
                }
            });
            synchronized (waitLock) {
                // 작업이 먼저 끝나 알림을 놓치는 경우를 막기 위해 완료 여부를 확인하며 대기함.
                while (!finished[0]) {
                    waitLock.wait();
                }
            }
        } else {
            runnable.run();
        }
    }

    /**
     * 인앱 결제를 시작합니다.
     *
     * Starts the in-app payment.
     *
     * @param activity
     *     인앱 결제를 시작하는 Android Activity.
     *     <br>Android Activity that starts in-app payment.
     *
     * @param appKey
     *     결제를 처리할 모듈의 App Key.
     *     <br>App key of the module that handles the purchase.
     *
     * @param params
     *     이 제품의 구매를 시작하는 결제 플로우 매개 변수. {@code null} 값이 될 수 없습니다.
     *     <br>Payment flow parameters to start purchase of this product. It cannot be {@code null}.
     *
     * @param purchaseResponseListener
     *     구매 응답 리스너. 구매 응답에 대한 콜백을 수신합니다.
     *     <br>Purchase response listener. Receives a callback for a purchase response.
     *
     * @throws ToastGbInProgressException
     *     현재 구매 진행되는 상태(구매시작 후 onPurchaseResponse() 콜백 전)에서 인앱 결제를 요청하는 경우 발생.
     *     <br>Occurs when requesting in-app payment in the currently purchased state (before the onPurchaseResponse() callback after purchase starts).
     */
    public static void purchase(Activity activity, String appKey, ToastGbIapPurchaseFlowParams params, ToastGbIapPurchaseResponseListener purchaseResponseListener) throws ToastGbInProgressException {
        // Looked up first, so a call before initialize throws without leaving a purchase pending.
        final IapModule module = getModule(appKey);

        // Checked before the state is stored, so a second call fails while one is pending and the
        // stored purchase state is not overwritten.
        if (!purchaseInProgress.compareAndSet(false, true)) {
            throw new ToastGbInProgressException("User already processing the purchase order.");
        }

        // Stored before launching the flow so a result arriving on another thread finds the
        // pending key and product.
        synchronized (lock) {
            ToastGbIap.purchaseResponseListener = purchaseResponseListener;
            currentAppKey = appKey;
            currentProductId = params.getProductId();
        }

        module.launchPurchaseFlow(activity, params);
    }

    /**
     * 활성화된 구매 내역을 조회합니다.
     *
     * Requests the activated purchases.
     *
     * @param activity 요청에 사용하는 Android Activity.
     *                 <br>Android Activity used for the request.
     *
     * @param purchasesResponseListener 구매 응답 리스너. 여러 구매 응답에 대한 콜백을 수신합니다.
     *       <br>Purchase response listener. Receives callbacks for multiple purchase responses.
     */
    public static void requestActivatedPurchases(Activity activity, String appKey, ToastGbIapPurchasesResponseListener purchasesResponseListener) {
        getModule(appKey).requestActivatedPurchases(activity, purchasesResponseListener);
    }

    /**
     * 소비성 구매 내역을 조회합니다.
     *
     * Requests the consumable purchases.
     *
     * @param activity 요청에 사용하는 Android Activity.
     *                 <br>Android Activity used for the request.
     *
     * @param purchasesResponseListener 구매 응답 리스너. 여러 구매 응답에 대한 콜백을 수신합니다.
     *       <br>Purchase response listener. Receives callbacks for multiple purchase responses.
     */
    public static void requestConsumablePurchases(Activity activity, String appKey, ToastGbIapPurchasesResponseListener purchasesResponseListener) {
        getModule(appKey).requestConsumablePurchases(activity, purchasesResponseListener);
    }

    /**
     * 등록된 제품의 정보를 조회합니다.
     *
     * Requests information about the registered products.
     *
     * @param activity 요청에 사용하는 Android Activity.
     *                 <br>Android Activity used for the request.
     *
     * @param productDetailsResponseListener 제품 세부 정보 응답 리스너.
     *       <br>Product details response listener.
     */
    public static void requestProductDetails(final Activity activity, String appKey, ToastGbIapProductDetailsResponseListener productDetailsResponseListener) {
        getModule(appKey).requestProductDetails(activity, productDetailsResponseListener);
    }

    /**
     * 구독 상태에 대한 정보를 조회합니다.
     *
     * Requests information about the subscription status.
     *
     * @param activity 요청에 사용하는 Android Activity.
     *                 <br>Android Activity used for the request.
     *
     * @param subscriptionsStatusListener 구독 상태 응답 리스너.
     *      <br>Subscription status response listener.
     */
    public static void requestSubscriptionsStatus(
            Activity activity,
            String appKey,
            SubscriptionsStatusListener subscriptionsStatusListener
    ) {
        requestSubscriptionsStatus(activity, appKey, false, subscriptionsStatusListener);
    }

    /**
     * 구독 상태에 대한 정보를 조회합니다.
     *
     * Requests information about the subscription status.
     *
     * @param activity 요청에 사용하는 Android Activity.
     *                 <br>Android Activity used for the request.
     *
     * @param force 강제 설정 여부.
     *               <br>Forced setting or not.
     *
     * @param subscriptionsStatusListener 구독 상태 응답 리스너.
     *      <br>Subscription status response listener.
     */
    public static void requestSubscriptionsStatus(
            Activity activity,
            String appKey,
            boolean force,
            SubscriptionsStatusListener subscriptionsStatusListener
    ) {
        getModule(appKey).requestSubscriptionsStatus(activity, force, subscriptionsStatusListener);
    }

    /**
     * 인앱 결제 콜백 리스너를 설정합니다.
     *
     * Sets the in-app payment callback listener.
     *
     * @param purchaseUpdatedListener
     *     인앱 결제 콜백 리스너. {@code null}로 설정하면 이전에 설정된 {@link ToastGbIapPurchaseUpdatedListener}를 해제합니다.
     *     <br>In-app payment callback listener.
     *      Setting it to {@code null} will clear the previously set {@link ToastGbIapPurchaseUpdatedListener}.
     */
    public static void setPurchaseUpdatedListener(ToastGbIapPurchaseUpdatedListener purchaseUpdatedListener) {
        // Same monitor as notifyPurchaseUpdated, so the listener is not swapped in the middle of a
        // dispatch.
        synchronized (ToastGbIap.class) {
            ToastGbIap.purchaseUpdatedListener = purchaseUpdatedListener;
        }
    }

    /**
     * 현재 SDK 버전을 가져옵니다.
     *
     * Gets the current SDK version.
     *
     * @return
     *     현재 SDK 버전. {@code null}이 될 수 없습니다.
     *     <br>Current SDK version. It cannot be {@code null}.
     */
    public static String getSdkVersion() {
        return "0.16.0";
    }

    /**
     * Holds the ToastGbIap.class monitor while calling back, so a listener change waits for a
     * dispatch in progress. Results go out one at a time in list order; with no listener they are
     * dropped.
     */
    public static void notifyPurchaseUpdated(String appKey, List<ToastGbIapPurchaseResult> purchaseResults) {
        synchronized (ToastGbIap.class) {
            if (purchaseUpdatedListener != null) {
                for (int i = 0; i < purchaseResults.size(); i++) {
                    purchaseUpdatedListener.onPurchaseUpdated(appKey, purchaseResults.get(i));
                }
            }
        }
    }

    /**
     * Returns the first successful result whose purchase has this product ID, compared
     * case-insensitively; results without a purchase are skipped. Returns -1 when none match.
     */
    public static int findSuccessfulProductIndex(List<ToastGbIapPurchaseResult> purchaseResults, String productId) {
        for (int i = 0; i < purchaseResults.size(); i++) {
            ToastGbIapPurchaseResult result = purchaseResults.get(i);
            if (result.isSuccess()) {
                ToastGbIapPurchase purchase = result.getPurchase();
                if (purchase != null && purchase.getProductId().equalsIgnoreCase(productId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the index of the first failed result, or -1 when there is none, including for an
     * empty list.
     */
    public static int findFailedResultIndex(List<ToastGbIapPurchaseResult> purchaseResults) {
        for (int i = 0; i < purchaseResults.size(); i++) {
            if (purchaseResults.get(i).isFailure()) {
                return i;
            }
        }

        return -1;
    }
}
