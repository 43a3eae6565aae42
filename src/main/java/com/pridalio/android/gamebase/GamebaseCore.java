/*
 * Holds the SDK's single core instance. It keeps the application context and current activity,
 * creates the launching, auth, analytics, heartbeat, contact, terms, IAP, push and image-notice
 * modules, and wires their listeners. Startup runs in a fixed order: activateApp stores the
 * application context, initialize configures system info, creates modules and connects the web
 * socket with an InitializeTask, and initializeModules builds the report, IAP and push and then
 * re-registers listeners. The nested static API classes read the singleton's fields, reject calls
 * made before initialization through the callback, and otherwise delegate, mirroring results to
 * the internal report when one exists.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.startup.StartupTracker;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.internal.listeners.CoreDataListener;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.data.LaunchingTcgbClient;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.TermsFacade;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.ToastLoggerNullChecker;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;
import com.pridalio.android.gamebase.toastpush.ToastPushNullChecker;
import com.pridalio.android.logger.LogLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Final, with a private constructor, so the only instance is the one InstanceHolder creates. Every
 * nested API class reaches shared state through getInstance().
 */
public final class GamebaseCore {

    // The API groups, as Gamebase.java reaches them.
    static final AuthApi authApi = new AuthApi();
    static final IapApi iapApi = new IapApi();
    static final PushApi pushApi = new PushApi();
    static final TermsApi termsApi = new TermsApi();
    static final WebViewApi webViewApi = new WebViewApi();
    static final ImageNoticeApi imageNoticeApi = new ImageNoticeApi();
    static final LoggerApi loggerApi = new LoggerApi();
    static final LanguageApi languageApi = new LanguageApi();
    static final DebugApi debugApi = new DebugApi();
    /**
     * These API classes have only static methods and no fields, so each instance carries no state
     * and serves only as a handle. analyticsApi holds the game user and level-up API, not the
     * GamebaseAnalytics module.
     */
    static final GameDataApi analyticsApi = new GameDataApi();

    /**
     * Evaluated once when the class loads. On an 8-processor device threadPoolSize becomes 9, the
     * core thread count getExecutor uses.
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    private static final int threadPoolSize = processorCount + 1;

    /**
     * Held weakly so that caching an Activity here does not keep it alive; once it is collected,
     * getActivity returns null. Only setActivity writes it, and setActivity ignores null, so a
     * null argument never replaces a cached activity.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Application context, null until activateApp finishes its last step. initialize checks it to
     * learn whether activateApp has completed.
     */
    private Context appContext;

    /**
     * Created lazily by getExecutor. The same pool goes to the web socket in initialize and to the
     * heartbeat in initializeModules.
     */
    private ScheduledExecutorService executor;
    /**
     * Set in createModules from GamebaseWebSocket.getInstance(), so it is null until the first
     * initialize reaches that step.
     */
    private GamebaseWebSocket serviceClient;

    /**
     * Package-private, unlike most module fields, and assigned from the AuthManager singleton in
     * createModules. Null before the first initialize, which onActivityResult checks for.
     */
    AuthManager authManager;
    private GamebaseAnalytics analyticsManager;
    private GamebaseHeartbeat sessionManager;
    /**
     * Package-private and taken from the LaunchingManager singleton in createModules.
     * initializeModules reads its app keys, sandbox flag and launching info.
     */
    LaunchingManager launchingManager;
    /**
     * Built in initializeModules only when the web socket exists. The image notice API methods
     * check it for null before use.
     */
    private ImageNoticeManager imageNotice;

    /**
     * Contact and terms modules are rebuilt on every createModules call, so each initialize gets
     * fresh objects wired to the current socket.
     */
    private GamebaseContact contact;
    private GamebaseTerms terms;
    /**
     * Created in the constructor, so it is non-null from the start. The web view API works without
     * initialization for this reason.
     */
    private WebViewManager webViewManager;

    /**
     * Created with the instance, so debug mode can be set at any time. The constructor registers
     * eventConfig with it, and both are added as launching listeners on every initialize.
     */
    private final DebugModeManager runtimeSettings = new DebugModeManager();
    private final EventConfig eventConfig = new EventConfig();
    /**
     * Final and created in the constructor. activateApp gives it the application context, and
     * initialize sets the configured display language on it.
     */
    private final GamebaseLanguage language;

    /**
     * Within this class it is only ever cleared, at re-initialization. Every API guard reads it
     * through isInitialized.
     */
    boolean initialized = false;

    /**
     * Replaced with new objects on each initializeModules and null before the first one. The IAP
     * and push APIs hand the current values, possibly null, to the null-checker helpers.
     */
    private GamebaseToastIap toastIap;
    private GamebaseToastPush toastPush;

    private final AppInfo appInfo = AppInfo.getInstance();

    /**
     * Common internal report
     */
    GamebaseInternalReport internalReport;

    /**
     * Copy-on-write set: iteration in notifyListeners walks a snapshot, so clearing or adding
     * listeners meanwhile does not disturb a running notification, and adding an equal listener
     * twice keeps one entry. releaseModules empties it and initializeModules adds the new
     * internalReport back.
     */
    private CopyOnWriteArraySet<CoreDataListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Walks from the manager to its launching info, then to the client, then to the stability, and
     * returns null at the first missing link. For example, a manager whose getLaunchingInfo()
     * returns null yields null without the client ever being read, so the report can be built with
     * partial launching data.
     */
    private LaunchingStability getLaunchingStability(LaunchingManager launching) {
        if (launching == null) {
            return null;
        }

        LaunchingInfo info = launching.getLaunchingInfo();
        if (info == null) {
            return null;
        }

        LaunchingTcgbClient client = info.getTcgbClient();
        if (client == null) {
            return null;
        }

        return client.getStability();
    }

    /**
     * Removes the listeners registered by the previous initializeModules pass, on every module and
     * on the shared system-info and event-observer singletons, so the registration that follows
     * does not stack duplicates. It dereferences authManager, toastIap, sessionManager, toastPush,
     * analyticsManager and terms, so it may only run after all of them are assigned, as
     * initializeModules arranges.
     */
    private void releaseModules() {
        authManager.clearListeners();
        toastIap.removeAllListeners();
        // Also drops the previous internalReport from this core's own core-data set;
        // initializeModules adds the new report back.
        clearListeners();
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();
        EventObserverManager.getInstance().removeAllListeners();
        sessionManager.clearListeners();
        toastPush.removeAllListeners();
        analyticsManager.clearListeners();
        terms.clearListeners();
    }

    /**
     * Wraps the activity in a new weak reference. A null argument returns early and leaves the
     * previous reference in place, so API calls made with null still see the last real activity
     * through getActivity.
     */
    private void setActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        activityRef = new WeakReference<>(activity);
    }
    
    /**
     * Builds the remaining modules from launching data and configuration, then rebuilds all
     * listener wiring. It reads launchingManager.getLaunchingInfo() without a null check and uses
     * serviceClient, so createModules must have run and launching info must already be fetched.
     * Each call replaces internalReport, toastIap, toastPush and, when a socket exists,
     * imageNotice.
     */
    final void initializeModules(final Activity activity, GamebaseConfiguration configuration) {
        Logger.d("GamebaseCore", "initializeModules()");

        // Built first because the wiring below registers it with every module. Its stability
        // argument may be null when the launching data lacks a client.
        internalReport = new GamebaseInternalReport(
                getAppContext(),
                getLaunchingStability(launchingManager),
                configuration.getZoneType()
        );

        // The ban popup needs both switches: enablePopup true with enableBanPopup false passes
        // false to the auth manager.
        authManager.initialize(
                appContext,
                launchingManager.isSandboxMode(),
                configuration.getUIPopupConfiguration().enablePopup &&
                        configuration.getUIPopupConfiguration().enableBanPopup);
        analyticsManager.initialize(configuration);
        // The heartbeat receives the socket, the shared executor and the observer manager from
        // AppInfo.
        sessionManager.initialize(serviceClient, getExecutor(), AppInfo.getObserverManager());

        // Without a socket no image-notice module is built on this pass, and the field keeps
        // whatever value it already had.
        if (serviceClient != null) {
            imageNotice = new ImageNoticeManager(serviceClient);
        }

        // IAP settings combine the "iap" app key, the IAP id map and the sandbox flag from
        // launching with the store code and zone type from the configuration.
        final GamebaseToastIapConfiguration iapConfiguration =
                new GamebaseToastIapConfiguration(
                        activity,
                        launchingManager.getAppKey("iap"),
                        launchingManager.getLaunchingInfo().getIapIdMap(),
                        configuration.getStoreCode(),
                        configuration.getZoneType(),
                        launchingManager.isSandboxMode());
        toastIap = new GamebaseToastIap(activity, serviceClient, iapConfiguration);

        GamebaseToastPushInitSettings pushInitSettings =
                new GamebaseToastPushInitSettings(
                        launchingManager.getAppKey("push"),
                        configuration.getPushType(),
                        configuration.getZoneType());
        // The push type is upper-cased only for the toastPush constructor; pushInitSettings
        // receives it exactly as configured.
        toastPush = new GamebaseToastPush(activity, configuration.getPushType().toUpperCase(), pushInitSettings);

        // release modules
        releaseModules();

        // add listeners
        {
            // Registration starts from listener sets that releaseModules just emptied, so repeated
            // initialize calls do not pile up duplicates. Analytics, heartbeat and terms all
            // receive auth token changes.
            authManager.addAuthListener(analyticsManager);
            authManager.addAuthListener(sessionManager);
            authManager.addAuthListener(terms);

            // Pass the authenticated user ID to the TOAST SDK.
            authManager.addAuthListener(new AuthTokenListener() {
                // A new anonymous listener is created on each pass. On every token change it
                // passes the user id to ToastSdk and sets its optional policies to a fresh empty
                // list.
                @Override
                public void onAuthTokenChanged(AuthToken authToken, String idPCode, String thirdIdPCode) {
                    ToastSdk.setUserId(authToken.getUserId());
                    ToastSdk.setOptionalPolicies(new ArrayList<String>());
                }
            });

            // System info changes reach the IAP module, and IAP events reach analytics.
            GamebaseSystemInfo.getInstance().addOnSystemInfoListener(toastIap);
            toastIap.addListener(analyticsManager);

            // add report listeners
            {
                // The report subscribes to core-data results from this class and to system info,
                // the event observer, auth, heartbeat, push, analytics and terms.
                addListener(internalReport);
                GamebaseSystemInfo.getInstance().addOnSystemInfoListener(internalReport);
                EventObserverManager.getInstance().addListener(internalReport);

                authManager.addAuthListener(internalReport);
                sessionManager.addListener(internalReport);
                toastPush.addListener(internalReport);
                analyticsManager.addListener(internalReport);
                terms.addListener(internalReport);
            }
        }
    }

    /**
     * Listeners are notified before the fallback check. When initializeModules has already run,
     * internalReport is in the listener set (added in initializeModules) and receives the result
     * that way.
     */
    private void notifyCoreDataInitialized(
            Context context,
            final GamebaseConfiguration configuration,
            final LaunchingInfo launchingInfo,
            GamebaseException launchingException) {
        // One result object holds the configuration, launching info and launching exception, and
        // the same object goes to every listener and to the fallback report.
        final GamebaseCoreDataInitializeResult result =
                new GamebaseCoreDataInitializeResult(configuration, launchingInfo, launchingException);

        // Listeners run synchronously on the caller's thread, in the snapshot order of the
        // copy-on-write set.
        notifyListeners(result);

        // A null internalReport means initialization stopped before initializeModules, for
        // example when activateApp() never ran. A one-off report with no launching stability is
        // built so the result is still reported.
        if (internalReport == null) {
            // No launching stability is passed because launching data may be absent on this path,
            // and the context is the one chosen in the initialize wrapper.
            GamebaseInternalReport report = new GamebaseInternalReport(context, null, configuration.getZoneType());
            report.post(new Function1<GamebaseInternalReport, Unit>() {
                @Override
                public Unit invoke(GamebaseInternalReport internalReport) {
                    // Inside invoke, internalReport names the lambda parameter, which is the
                    // one-off report, and not the core's field, which is null on this path.
                    internalReport.onCoreData(result);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    private void addListener(final CoreDataListener l) {
        this.listeners.add(l);
    }

    /**
     * Generic only in its signature: whatever object is given is passed unchanged to each
     * listener's onCoreData.
     */
    private <T> void notifyListeners(T dataContainer) {
        for (CoreDataListener l : listeners) {
            l.onCoreData(dataContainer);
        }
    }

    /**
     * Half-open 2xx check: 200 and 299 pass, while 199 and 300 fail. The auth flows use it on
     * launching status codes before they proceed.
     */
    public static boolean isSuccessStatusCode(final int code) {
        return 200 <= code && code < 300;
    }

    // region Singleton

    private static final class InstanceHolder {
        /**
         * Holder-class idiom: the JVM creates the instance when getInstance first touches
         * InstanceHolder, and class initialization runs once even with concurrent callers.
         */
        private static final GamebaseCore instance = new GamebaseCore();
    }

    public static GamebaseCore getInstance() {
        return InstanceHolder.instance;
    }

    // endregion

    private GamebaseCore() {
        // Registers eventConfig as a debuggable with runtimeSettings, and builds language and
        // webViewManager so they exist before activateApp or initialize. The language object
        // receives a context later, in activateApp.
        runtimeSettings.addDebuggable(eventConfig);
        language = new GamebaseLanguage();
        webViewManager = new WebViewManager();
    }

    /**
     * Assigns the module fields: launching, web socket, auth and heartbeat come from singletons,
     * while analytics, contact and terms are built new on each call around the socket. Terms state
     * is restored from encrypted preferences, which needs PreferencesUtil.initialize from
     * activateApp; initialize only gets here after its appContext check has passed.
     */
    private void createModules() {
        // Launching
        launchingManager = LaunchingManager.getInstance();

        // Service Client
        serviceClient = GamebaseWebSocket.getInstance();

        // Auth
        authManager = AuthManager.getInstance();

        // Analytics
        analyticsManager = new GamebaseAnalytics(serviceClient);

        // Heartbeat
        sessionManager = GamebaseHeartbeat.getInstance();

        // Contact
        contact = new GamebaseContact(serviceClient);

        // Terms
        int sequence = PreferencesUtil.getEncryptedInt("terms_sequence", -1);
        String version = PreferencesUtil.getEncryptedString("terms_version", null);
        String payload = PreferencesUtil.getEncryptedString("terms_update_payload", null);

        // With nothing stored, GamebaseTerms receives sequence -1 with null version and null
        // payload.
        terms = new GamebaseTerms(serviceClient, sequence, version, payload);
    }

    private void clearListeners() {
        this.listeners.clear();
    }

    /**
     * Forwards to auth, launching and web view managers. Auth and launching stay null until the
     * first initialize reaches createModules, so earlier results reach only the web view manager,
     * which exists from construction.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authManager != null) {
            authManager.onActivityResult(requestCode, resultCode, data);
        }
        if (launchingManager != null) {
            launchingManager.onActivityResult(requestCode, resultCode, data);
        }
        if (webViewManager != null) {
            webViewManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks whether Gamebase has been initialized.
     *
     * @return true if it was initialized, otherwise false.
     */
    boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts or restarts initialization. activity must be non-null, and configuration too, because
     * its zone type is read at once. Every outcome, including the early failure for a missing
     * appContext, reaches the caller only through callbackWrapper.
     */
    public void initialize(final Activity activity,
                        final GamebaseConfiguration configuration,
                        final GamebaseDataCallback<LaunchingInfo> callback) {

        Validate.checkNotNull(activity, "activity");

        // Cached before any other check, so even a rejected attempt leaves this activity available
        // through getActivity.
        setActivity(activity);

        // The startup tracker is notified before any check, so attempts rejected for a missing
        // appContext are also recorded as started.
        StartupTracker.instance.onInitializeStarted();
        // The zone type is saved encrypted under init_last_user_zone_type on every attempt,
        // including ones that fail just below.
        PreferencesUtil.putEncryptedString(
                "init_last_user_zone_type",
                configuration.getZoneType());

        // Wraps the caller's callback so every result also reaches notifyCoreDataInitialized,
        // which in turn feeds the core-data listeners or a one-off report.
        GamebaseDataCallback<LaunchingInfo> callbackWrapper = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException launchingException) {
                // The caller runs first, so by the time core-data listeners run, the caller has
                // already seen the result. A null caller callback is skipped and the listeners are
                // still notified.
                if (callback != null) {
                    callback.onCallback(launchingInfo, launchingException);
                }

                // Prefers the stored application context. Only when activateApp never completed
                // does it fall back to the activity's, which is non-null because the activity
                // passed validation.
                Context context = GamebaseCore.this.getAppContext();
                if (context == null) {
                    context = activity.getApplicationContext();
                }

                notifyCoreDataInitialized(context, configuration, launchingInfo, launchingException);
            }
        };

        // appContext is set only as activateApp's final step, so null here means activateApp has
        // not completed. The attempt ends with code 32 carrying the message and an
        // IllegalStateException, and the wrapper still notifies listeners.
        if (appContext == null) {
            String message = "GamebaseInitProvider has not executed. " +
                    "You must call 'activeApp()' manually before calling initialize().";
            Logger.e("GamebaseCore", message);
            IllegalStateException exception = new IllegalStateException(message);
            GamebaseException gamebaseException =
                    GamebaseError.newErrorWithAppendMessage("GamebaseCore",
                            32, message, exception);
            callbackWrapper.onCallback(null, gamebaseException);
            return;
        }

        // An earlier initialization is discarded and done again.
        if (isInitialized()) {
            Logger.w("GamebaseCore", "It has already been initialized.");
            // From here until the new run completes, every API guard rejects calls as not
            // initialized.
            initialized = false;
        }
        Logger.d("GamebaseCore", "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        Logger.d("GamebaseCore", "TOAST SDK Version: " + ToastSdk.getSdkVersion());

        // System info is filled before getServerUrl is read from the same GamebaseSystemInfo
        // instance below, and before createModules builds modules that use it.
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setGameEngine(configuration.getGameEngine());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        // Routes lifecycle events from LifecycleTracker, whose tracking started in activateApp, to
        // the event observer manager's lifecycle listener.
        LifecycleTracker.getInstance().addListener(EventObserverManager.getInstance().getLifecycleListener());

        // Prepare service client
        {
            // Fetched locally because the serviceClient field is assigned only later, by
            // createModules, which stores GamebaseWebSocket.getInstance() as well.
            GamebaseWebSocket serviceClient = GamebaseWebSocket.getInstance();

            String serverUrl = GamebaseSystemInfo.getInstance().getServerUrl();
            // The first initialize creates the pool and later calls reuse it, so socket and
            // heartbeat share one executor across re-initializations.
            ScheduledExecutorService executor = getExecutor();
            serviceClient.initialize(serverUrl, executor);
        }

        createModules();

        // Set language code
        language.setDisplayLanguageCode(configuration.getDisplayLanguageCode());

        // The launching status popup needs both enablePopup and enableLaunchingStatusPopup to be
        // true.
        launchingManager.initialize(configuration.getUIPopupConfiguration().enablePopup &&
                configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);

        // add launching listeners
        {
            // Cleared and re-added on every call so that repeated initialize does not double the
            // registrations. runtimeSettings, eventConfig and language are the same objects each
            // time, while authManager, contact and terms come from the createModules call just
            // made.
            launchingManager.clearLaunchingListeners();
            launchingManager.addLaunchingListener(runtimeSettings);
            launchingManager.addLaunchingListener(eventConfig);
            launchingManager.addLaunchingListener(language);
            launchingManager.addLaunchingListener(authManager);
            launchingManager.addLaunchingListener(contact);
            launchingManager.addLaunchingListener(terms);
        }

        // The rest of startup runs in InitializeTask, which receives this core, the wrapped
        // callback, the activity and the configuration.
        serviceClient.connect(new InitializeTask(this, callbackWrapper, activity, configuration));
    }

    /**
     * Sets up process-wide pieces that need only an application context: permission check, system
     * info, language, preferences, lifecycle tracking and component initialization. Once it has
     * completed, later calls return early, so a different context passed afterwards is ignored.
     */
    void activateApp(final Context newContext) {
        Logger.d("GamebaseCore", "Gamebase.activeApp()");

        // Both the passed context and its application context must be non-null before any setup
        // starts.
        Validate.checkNotNull(newContext, "newContext");

        Context applicationContext = newContext.getApplicationContext();
        Validate.checkNotNull(applicationContext, "applicationContext");

        if (this.appContext != null) {
            Logger.v("GamebaseCore", "activeApp() is already called before.");
            return;
        }

        Validate.checkInternetPermission(applicationContext, false);

        // System info receives the same GamebaseLanguage object that initialize later configures.
        GamebaseSystemInfo.getInstance().initialize(applicationContext, language);

        language.initialize(applicationContext);

        // Preferences become usable here. createModules and initialize read and write encrypted
        // preferences, and initialize runs fully only after this method has completed.
        PreferencesUtil.initialize(applicationContext);

        // The cast requires the application context to be an Application instance; any other
        // Context type throws ClassCastException here, before appContext is set.
        LifecycleTracker.getInstance().startTracking((Application) applicationContext);

        ComponentInitializer.getInstance().initialize(applicationContext);

        // Assigned last. If an earlier step throws, appContext stays null, a later activateApp()
        // runs every step again, and initialize keeps refusing.
        this.appContext = applicationContext;
    }

    public Context getAppContext() {
        return appContext;
    }

    public GamebaseAnalytics getAnalyticsManager() {
        return analyticsManager;
    }

    public GamebaseInternalReport getInternalReport() {
        return internalReport;
    }

    /**
     * Returns null when no activity was cached or the cached one has been collected.
     */
    public Activity getActivity() {
        return (activityRef != null) ? activityRef.get() : null;
    }

    /**
     * Creates the pool on first use with threadPoolSize core threads and returns that same pool
     * afterwards.
     */
    ScheduledExecutorService getExecutor() {
        if (executor == null) {
            Logger.v("GamebaseCore", "new ScheduledThreadPoolExecutor(size:" + threadPoolSize + ")");
            executor = new ScheduledThreadPoolExecutor(threadPoolSize);
        }

        return executor;
    }

    public GamebaseToastIap getToastIap() {
        return toastIap;
    }

    /**
     * Marker annotations retained at run time, so reflection can read them; the methods still make
     * their own checks inline. This one marks methods that store the passed activity through
     * setActivity.
     */
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    private @interface ActivityCacheRequired {
        String needActivityCacheErrorMessage() default "You need to cache activity if it is not null.";
    }

    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    private @interface LoginRequired {
        String notLoggedInErrorMessage() default "You did not logged in Gamebase. Please login to Gamebase first.";
    }

    /**
     * Its default message is the same text the inline not-initialized guards log.
     */
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    private @interface InitializationRequired {
        String notInitializedErrorMessage() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    /**
     * Both methods require initialization and a contact module, and both replace a null
     * configuration with a default. Only openContact stores the activity.
     */
    public static class ContactApi {

        @ActivityCacheRequired
        @InitializationRequired
        public static void openContact(
                final Activity activity,
                final ContactConfiguration contactConfiguration,
                final GamebaseCallback callback) {

            // Both guards run before setActivity, so a rejected call leaves the cached activity
            // unchanged, unlike the auth methods, which cache first.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    // Code 1 in the core's domain, with the message appended, is the error used
                    // for calls made before initialization.
                    GamebaseException gamebaseException =
                            GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore",
                                    1, "Gamebase is not initialized. Please initialize Gamebase first.");
                    callback.onCallback(gamebaseException);
                }

                return;
            }

            // contact is assigned in createModules; this covers the case where initialization
            // state is set but the module is still null.
            if (GamebaseCore.getInstance().contact == null) {
                Logger.w("GamebaseCore",
                        "'GamebaseCore.getInstance().contact' is null");

                if (callback != null) {
                    GamebaseException gamebaseException =
                            GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore",
                                    1,
                                    "'GamebaseCore.getInstance().contact' is null");
                    callback.onCallback(gamebaseException);
                }

                return;
            }

            GamebaseCore.getInstance().setActivity(activity);

            // A null configuration becomes one built from an empty builder, so the contact module
            // always receives a configuration.
            final ContactConfiguration configuration = (contactConfiguration == null) ?
                    ContactConfiguration.newBuilder().build() :
                    contactConfiguration;

            // The wrapper lets a null caller callback pass, and the contact module always receives
            // a non-null callback.
            GamebaseCore.getInstance().contact.openContact(
                    activity,
                    configuration,
                    new GamebaseCallback() {
                        @Override
                        public void onCallback(GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(exception);
                            }
                        }
                    });
        }

        /**
         * Same guards and default configuration as openContact, but it takes no activity and
         * returns the contact URL through the callback instead of opening it.
         */
        @InitializationRequired
        static void fetchContactInfo(
                final ContactConfiguration contactConfiguration,
                final GamebaseDataCallback<String> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    GamebaseException gamebaseException =
                            GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore",
                                    1, "Gamebase is not initialized. Please initialize Gamebase first.");
                    callback.onCallback(null, gamebaseException);
                }

                return;
            }

            if (GamebaseCore.getInstance().contact == null) {
                Logger.w("GamebaseCore", "'GamebaseCore.getInstance().contact' is null");

                if (callback != null) {
                    GamebaseException gamebaseException =
                            GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore",
                                    1,
                                    "'GamebaseCore.getInstance().contact' is null");
                    callback.onCallback(null, gamebaseException);
                }

                return;
            }

            final ContactConfiguration configuration = (contactConfiguration == null) ?
                    ContactConfiguration.newBuilder().build() :
                    contactConfiguration;

            GamebaseCore.getInstance().contact.requestContactURL(
                    configuration,
                    new GamebaseDataCallback<String>() {
                        @Override
                        public void onCallback(String contactURL, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(contactURL, exception);
                            }
                        }
                    });
        }
    }

    /**
     * Each method caches the activity, then hands the initialization flag and the possibly null
     * terms module to TermsFacade, which makes the checks and reports errors.
     */
    static class TermsApi {

        @ActivityCacheRequired
        @InitializationRequired
        static void queryTerms(
                final Activity activity,
                final GamebaseDataCallback<GamebaseQueryTermsResult> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            TermsFacade.queryTerms(GamebaseCore.getInstance().isInitialized(), GamebaseCore.getInstance().terms, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        static void updateTerms(
                final Activity activity,
                final GamebaseUpdateTermsConfiguration updateTermsConfiguration,
                final GamebaseCallback callback) {

            GamebaseCore.getInstance().setActivity(activity);

            TermsFacade.updateTerms(GamebaseCore.getInstance().isInitialized(), GamebaseCore.getInstance().terms, updateTermsConfiguration, callback);
        }

        @ActivityCacheRequired
        @InitializationRequired
        static void showTerms(
                final Activity activity,
                final GamebaseDataCallback<GamebaseDataContainer> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // showTerms also gives the activity to TermsFacade; the result arrives as a
            // GamebaseDataContainer.
            TermsFacade.showTerms(GamebaseCore.getInstance().isInitialized(), GamebaseCore.getInstance().terms, activity, callback);
        }

    }

    /**
     * Before initialization the getter returns null and the setter does nothing. initialize itself
     * sets the configured language directly on the same GamebaseLanguage object.
     */
    public static class LanguageApi {

        public static String getDisplayLanguageCode() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().language.getDisplayLanguageCode();
        }

        public static void setDisplayLanguageCode(String languageCode) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            GamebaseCore.getInstance().language.setDisplayLanguageCode(languageCode);
        }

    }

    /**
     * Before initialization the data is dropped after a warning. Afterwards it goes to the
     * analytics module built in createModules.
     */
    public static class GameDataApi {

        @InitializationRequired
        static void setGameUserData(GameUserData userData) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            GamebaseCore.getInstance().analyticsManager.setGameUserData(userData);
        }

        @InitializationRequired
        static void traceLevelUp(LevelUpData levelUpData) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            // Level-up data is stored through setLevelUpData on the same analytics module.
            GamebaseCore.getInstance().analyticsManager.setLevelUpData(levelUpData);
        }
    }

    /**
     * No initialization check: webViewManager exists from construction, so these methods work as
     * soon as the singleton exists. Each method that takes an Activity caches it first.
     */
    public static class WebViewApi {

        @ActivityCacheRequired
        public static void prepareWebView(Activity activity) {
            // The activity is cached even if the manager check below returns early.
            GamebaseCore.getInstance().setActivity(activity);

            if (GamebaseCore.getInstance().webViewManager == null) {
                return;
            }

            GamebaseCore.getInstance().webViewManager.prepare(activity);
        }

        @ActivityCacheRequired
        public static void openWebView(final Activity activity, final String url) {
            GamebaseCore.getInstance().setActivity(activity);
            GamebaseCore.getInstance().webViewManager.open(activity, url);
        }

        @ActivityCacheRequired
        public static void openWebViewWithConfiguration(
                Activity activity,
                String url,
                GamebaseWebViewConfiguration configuration,
                GamebaseCallback onCloseCallback,
                List<String> schemes,
                GamebaseDataCallback<String> eventCallback) {

            GamebaseCore.getInstance().setActivity(activity);
            // All six arguments go unchanged to the manager, including the schemes list and the
            // event callback.
            GamebaseCore.getInstance().webViewManager.openWithConfiguration(
                    activity,
                    url,
                    configuration,
                    onCloseCallback,
                    schemes,
                    eventCallback);
        }

        @ActivityCacheRequired
        public static void closeWebView(final Activity activity) {
            GamebaseCore.getInstance().setActivity(activity);
            GamebaseCore.getInstance().webViewManager.close(activity);
        }

        /**
         * Leaves the cached activity untouched and only loads url into the given WebView.
         */
        public static void loadUrlInWebView(WebView webView, String url) {
            if (GamebaseCore.getInstance().webViewManager == null) {
                return;
            }

            GamebaseCore.getInstance().webViewManager.loadUrl(webView, url);
        }
    }

    public static class ImageNoticeApi {

        @ActivityCacheRequired
        static void closeImageNotice(Activity activity) {

            // When the module is missing, an error is reported under the name closeImageNotices
            // and the call returns without caching the activity.
            if (GamebaseCore.getInstance().imageNotice == null) {
                GamebaseInternalReportKt.reportError(
                        "closeImageNotices",
                        "'GamebaseCore.getInstance().imageNotice' is null",
                        null,
                        null);

                Logger.w("GamebaseCore", "'GamebaseCore.getInstance().imageNotice' is null");
                return;
            }

            GamebaseCore.getInstance().setActivity(activity);
            GamebaseCore.getInstance().imageNotice.close(activity);
        }

        @ActivityCacheRequired
        @InitializationRequired
        static void showImageNotice(Activity activity,
                                    ImageNoticeConfiguration configuration,
                                    GamebaseCallback onCloseCallback,
                                    GamebaseDataCallback<String> onEventCallback) {

            // Checks through the Gamebase facade rather than this class's isInitialized. Failures
            // on these paths go only to onCloseCallback; onEventCallback is not called.
            if (!Gamebase.isInitialized()) {
                if (onCloseCallback != null) {
                    onCloseCallback.onCallback(GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseCore",
                            1));
                }
                return;
            }

            if (GamebaseCore.getInstance().imageNotice == null) {
                if (onCloseCallback != null) {
                    onCloseCallback.onCallback(GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCore",
                            1,
                            "'GamebaseCore.getInstance().imageNotice' is null"));
                }
                return;
            }

            // The null activity check comes after the module check and yields code 3 with a
            // message. It runs before setActivity, which would ignore null anyway.
            if (activity == null) {
                if (onCloseCallback != null) {
                    onCloseCallback.onCallback(GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCore",
                            3,
                            "activity is null"));
                }
                return;
            }

            GamebaseCore.getInstance().setActivity(activity);

            // Close results and events come back through the two callbacks passed here.
            GamebaseCore.getInstance().imageNotice.requestImageNoticeInfo(
                    activity,
                    configuration,
                    onCloseCallback,
                    onEventCallback);
        }
    }

    /**
     * Authentication API
     */
    public static final class AuthApi {

        /**
         * Caches the activity even when the call is rejected. After initialization, a LoginRequest
         * built from the callback, provider name, extra info and activity is handed to
         * requestLaunchingStatus.
         */
        @ActivityCacheRequired
        @InitializationRequired
        public static void login(final Activity activity,
                                 final String providerName,
                                 final Map<String, Object> additionalInfo,
                                 final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "login() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                // internalReport is null until the first initializeModules, so failures before
                // that are not reported.
                if (GamebaseCore.getInstance().internalReport != null) {
                    // The rejection is reported with the provider name and extra info, matching
                    // the report the normal flow produces.
                    GamebaseCore.getInstance().internalReport.reportLogin(providerName, additionalInfo, error);
                }

                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(
                    new LoginRequest(callback, providerName, additionalInfo, activity));
        }

        /**
         * Logs in with credentials in additionalInfo instead of a provider name. Its
         * not-initialized branch reports nothing, unlike login.
         */
        @ActivityCacheRequired
        @InitializationRequired
        public static void loginWithInfo(final Activity activity,
                                          final Map<String, Object> additionalInfo,
                                          final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "login() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                return;
            }

            // Unlike login, this checks the launching status inline before building a
            // ProviderLoginRequest from additionalInfo.
            GamebaseCore.getInstance()
                    .launchingManager
                    .requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                        @Override
                        public void onCallback(LaunchingStatus status, GamebaseException exception) {
                            // A failed status request ends the login: the caller gets the
                            // exception unchanged and the report records it with the credential
                            // info.
                            if (exception != null) {
                                if (callback != null) {
                                    callback.onCallback(null, exception);
                                }

                                if (GamebaseCore.getInstance().internalReport != null) {
                                    GamebaseCore.getInstance().internalReport.reportLoginCredential(additionalInfo, exception);
                                }
                                return;
                            }

                            // A status outside 200..299 becomes error 3701 in the Launching domain
                            // with a nested exception holding the server code and message. For
                            // example, a status code of 503 yields 3701 whose nested exception
                            // carries 503.
                            if (!GamebaseCore.isSuccessStatusCode(status.getCode())) {
                                GamebaseException error =
                                        GamebaseError.newError(
                                                "Launching",
                                                3701,
                                                new GamebaseException(
                                                        "Launching",
                                                        status.getCode(),
                                                        status.getMessage()));
                                if (callback != null) {
                                    callback.onCallback(null, error);
                                }

                                if (GamebaseCore.getInstance().internalReport != null) {
                                    GamebaseCore.getInstance().internalReport.reportLoginCredential(
                                            additionalInfo,
                                            error);
                                }
                                return;
                            }

                            // Only a 2xx status reaches authManager.login; the credential info
                            // becomes a ProviderLoginRequest.
                            ProviderLoginRequest request = new ProviderLoginRequest(additionalInfo);
                            GamebaseCore.getInstance().authManager.login(
                                    activity,
                                    request,
                                    new GamebaseDataCallback<AuthToken>() {
                                        @Override
                                        public void onCallback(AuthToken data, GamebaseException exception) {
                                            if (callback != null) {
                                                callback.onCallback(data, exception);
                                            }

                                            // The report receives the credential info and the
                                            // exception, not the token, after the caller has run.
                                            if (GamebaseCore.getInstance().internalReport != null) {
                                                GamebaseCore.getInstance().internalReport.reportLoginCredential(
                                                        additionalInfo,
                                                        exception);
                                            }
                                        }
                                    });
                        }
                    });
        }


        /**
         * Links another provider to the current account. Its guard and report mirror login's, and
         * the report uses reportMapping.
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addMapping(final Activity activity,
                                final String providerName,
                                final Map<String, Object> additionalInfo,
                                final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportMapping(providerName, additionalInfo, error);
                }

                return;
            }

            // The launching check happens inside MappingRequest, as login does with LoginRequest.
            GamebaseCore.getInstance().launchingManager
                    .requestLaunchingStatus(
                            new MappingRequest(callback, providerName, additionalInfo, activity));
        }


        /**
         * Credential variant of mapping. It repeats loginWithInfo's inline status check and
         * reports every outcome through reportMappingCredential.
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addMappingWithInfo(final Activity activity,
                                         final Map<String, Object> additionalInfo,
                                         final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportMappingCredential(additionalInfo, error);
                }

                return;
            }

            GamebaseCore.getInstance()
                    .launchingManager
                    .requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                        @Override
                        public void onCallback(LaunchingStatus status, GamebaseException exception) {
                            if (exception != null) {
                                if (callback != null) {
                                    callback.onCallback(null, exception);
                                }

                                if (GamebaseCore.getInstance().internalReport != null) {
                                    GamebaseCore.getInstance().internalReport.reportMappingCredential(additionalInfo, exception);
                                }
                                return;
                            }

                            if (!GamebaseCore.isSuccessStatusCode(status.getCode())) {
                                GamebaseException error =
                                        GamebaseError.newError(
                                                "Launching",
                                                3701,
                                                new GamebaseException(
                                                        "Launching",
                                                        status.getCode(),
                                                        status.getMessage()));
                                if (callback != null) {
                                    callback.onCallback(null, error);
                                }

                                if (GamebaseCore.getInstance().internalReport != null) {
                                    GamebaseCore.getInstance().internalReport.reportMappingCredential(additionalInfo, error);
                                }
                                return;
                            }


                            ProviderLoginRequest request = new ProviderLoginRequest(additionalInfo);
                            // Calls addMappingWithProviderCredential with false as its second
                            // argument; the result goes first to the caller and then to the
                            // report.
                            GamebaseCore.getInstance().authManager.addMappingWithProviderCredential(
                                    activity,
                                    false,
                                    request,
                                    new GamebaseDataCallback<AuthToken>() {
                                        @Override
                                        public void onCallback(AuthToken data, GamebaseException exception) {
                                            if (callback != null) {
                                                callback.onCallback(data, exception);
                                            }

                                            if (GamebaseCore.getInstance().internalReport != null) {
                                                GamebaseCore.getInstance().internalReport.reportMappingCredential(additionalInfo, exception);
                                            }
                                        }
                                    });
                        }
                    });
        }

        /**
         * Forcible mapping carries forcingMappingKey together with the provider name. The
         * not-initialized report includes the key, and the rest of the flow lives in the
         * ForcedMappingRequest passed to requestLaunchingStatus.
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addMappingForcibly(final Activity activity,
                                        final String providerName,
                                        final String forcingMappingKey,
                                        final Map<String, Object> additionalInfo,
                                        final GamebaseDataCallback<AuthToken> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportForcedMapping(
                            forcingMappingKey,
                            providerName,
                            additionalInfo,
                            error);
                }

                return;
            }

            LaunchingManager launchingManager = GamebaseCore.getInstance().launchingManager;

            ForcedMappingRequest request =
                    new ForcedMappingRequest(callback, forcingMappingKey, providerName, additionalInfo, activity);

            launchingManager.requestLaunchingStatus(request);
        }

        /**
         * A null activity is rejected first, with code 3, and is never cached; initialization is
         * checked after that. Every path, success included, reports through internalReport.logout
         * when a report exists.
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        public static void logout(final Activity activity, final GamebaseCallback callback) {
            if (activity == null) {
                Logger.w("GamebaseCore", "activity is null");

                GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        3,
                        "activity is null");
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.logout(error);
                }

                return;
            }

            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "logout() : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.logout(error);
                }

                return;
            }

            // No launching status check precedes logout, unlike login and mapping.
            GamebaseCore.getInstance().authManager.logout(
                    activity,
                    new GamebaseCallback() {
                        @Override
                        public void onCallback(GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.logout(exception);
                            }
                        }
                    });
        }

        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        public static void withdraw(final Activity activity, final GamebaseCallback callback) {
            // Same null-activity rule as logout: code 3, and the stored activity is left as it
            // was.
            if (activity == null) {
                Logger.w("GamebaseCore", "activity is null");

                GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        3,
                        "activity is null");
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.withdraw(error);
                }
                return;
            }

            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.withdraw(error);
                }
                return;
            }

            // The auth manager's result goes first to the caller, then to internalReport.withdraw.
            GamebaseCore.getInstance().authManager.withdraw(
                    activity,
                    new GamebaseCallback() {
                        @Override
                        public void onCallback(GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.withdraw(exception);
                            }
                        }
                    });
        }

        /**
         * Credential variant of forced mapping. ForcedMappingCredentialRequest carries the
         * callback, key, credential info and activity into requestLaunchingStatus.
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void addMappingForciblyWithCredentials(final Activity activity,
                                                      final Map<String, Object> credentialInfo,
                                                      final String forcingMappingKey,
                                                      final GamebaseDataCallback<AuthToken> callback) {
            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportForcedMappingCredential(forcingMappingKey, credentialInfo, error);
                }

                return;
            }

            GamebaseCore.getInstance().launchingManager
                    .requestLaunchingStatus(
                            new ForcedMappingCredentialRequest(callback, forcingMappingKey, credentialInfo, activity));
        }

        /**
         * Takes no activity and skips the launching check. The result is passed through to the
         * caller and then reported.
         */
        @InitializationRequired
        @LoginRequired
        static void requestTemporaryWithdrawal(
                final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.requestTemporaryWithdrawal(error);
                }

                return;
            }

            GamebaseCore.getInstance().authManager.requestTemporaryWithdrawal(
                    new GamebaseDataCallback<TemporaryWithdrawalInfo>() {
                        @Override
                        public void onCallback(TemporaryWithdrawalInfo data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.requestTemporaryWithdrawal(exception);
                            }
                        }
                    });
        }

        @InitializationRequired
        @LoginRequired
        static void cancelTemporaryWithdrawal(final GamebaseCallback callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);
                if (callback != null) {
                    callback.onCallback(error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.cancelTemporaryWithdrawal(error);
                }

                return;
            }

            GamebaseCore.getInstance().authManager.cancelTemporaryWithdrawal(
                    new GamebaseCallback() {
                        @Override
                        public void onCallback(GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.cancelTemporaryWithdrawal(exception);
                            }
                        }
                    });
        }

        @InitializationRequired
        @LoginRequired
        static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    // The cast selects the queryTransfer overload that takes a TransferAccountInfo
                    // when a bare null is passed.
                    GamebaseCore.getInstance().internalReport.queryTransfer((TransferAccountInfo) null, error);
                }

                return;
            }

            GamebaseCore.getInstance().authManager.queryTransferAccount(
                    new GamebaseDataCallback<TransferAccountInfo>() {
                        @Override
                        public void onCallback(TransferAccountInfo data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.queryTransfer(data, exception);
                            }
                        }
                    });
        }

        /**
         * Issuing goes through authManager.askTransferAccount, while the report names the
         * operation issueTransfer.
         */
        @InitializationRequired
        @LoginRequired
        static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    // The cast selects the issueTransfer overload that takes a TransferAccountInfo
                    // for the null argument.
                    GamebaseCore.getInstance().internalReport.issueTransfer((TransferAccountInfo) null, error);
                }

                return;
            }

            GamebaseCore.getInstance().authManager.askTransferAccount(
                    new GamebaseDataCallback<TransferAccountInfo>() {
                        @Override
                        public void onCallback(TransferAccountInfo data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.issueTransfer(data, exception);
                            }
                        }
                    });
        }

        /**
         * Requires initialization but not login, per its annotations. On rejection the report
         * receives the renew configuration with null account info.
         */
        @InitializationRequired
        static void renewTransferAccount(
                final TransferAccountRenewConfiguration transferAccountRenewConfiguration,
                final GamebaseDataCallback<TransferAccountInfo> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.renewTransfer(transferAccountRenewConfiguration, null, error);
                }

                return;
            }

            GamebaseCore.getInstance().authManager.renewTransferAccount(
                    transferAccountRenewConfiguration,
                    new GamebaseDataCallback<TransferAccountInfo>() {
                        @Override
                        public void onCallback(TransferAccountInfo data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.renewTransfer(transferAccountRenewConfiguration, data, exception);
                            }
                        }
                    });
        }

        /**
         * Also requires only initialization. The password goes to authManager, but the report
         * records only idPCode, the token and the error.
         */
        @InitializationRequired
        static void transferAccountWithIdPLogin(final String idPCode,
                                                    final String accountPassword,
                                                    final GamebaseDataCallback<AuthToken> callback) {

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    // The cast selects the transferAccount overload that takes an AuthToken for
                    // the null argument.
                    GamebaseCore.getInstance().internalReport.transferAccount(idPCode, (AuthToken) null, error);
                }

                return;
            }

            GamebaseCore.getInstance().authManager.transferAccountWithIdPLogin(
                    idPCode,
                    accountPassword,
                    new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.transferAccount(idPCode, data, exception);
                            }
                        }
                    });
        }

        /**
         * Uses the same inline launching check as the credential variants but reports nothing on
         * any path. On a 2xx status the caller's callback goes straight to
         * authManager.removeMapping.
         */
        @ActivityCacheRequired
        @InitializationRequired
        @LoginRequired
        static void removeMapping(final Activity activity,
                                      final String providerName,
                                      final GamebaseCallback callback) {

            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(error);
                }
                return;
            }

            GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(
                    new GamebaseDataCallback<LaunchingStatus>() {
                        @Override
                        public void onCallback(LaunchingStatus status, GamebaseException exception) {
                            if (exception != null) {
                                if (callback != null) {
                                    callback.onCallback(exception);
                                }

                                return;
                            }

                            if (!GamebaseCore.isSuccessStatusCode(status.getCode())) {
                                GamebaseException error =
                                        GamebaseError.newError(
                                                "Launching",
                                                3701,
                                                new GamebaseException(
                                                        "Launching",
                                                        status.getCode(),
                                                        status.getMessage()));
                                if (callback != null) {
                                    callback.onCallback(error);
                                }

                                return;
                            }

                            GamebaseCore.getInstance().authManager.removeMapping(activity, providerName, callback);
                        }
                    });
        }

        /**
         * Synchronous getters return null before initialization instead of reporting an error.
         */
        @InitializationRequired
        @LoginRequired
        static List<String> getAuthMappingList() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().authManager.getAuthMappingInfoKeyList();
        }

        @InitializationRequired
        @LoginRequired
        static AuthProviderProfile getAuthProviderProfile(final String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // Null or empty names return null. Other names are lowercased before the lookup, so
            // "Guest" and "GUEST" find the same profile.
            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return GamebaseCore.getInstance().authManager.getProviderProfile(providerName.toLowerCase());
        }

        @InitializationRequired
        static BanInfo getBanInfo() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // Needs only initialization; ban info is read whether or not anyone is logged in.
            return GamebaseCore.getInstance().authManager.getBanInfo();
        }

        @InitializationRequired
        @LoginRequired
        static String getAuthProviderAccessToken(final String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // Same rule as getAuthProviderProfile: null or empty returns null, and the name is
            // lowercased.
            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return GamebaseCore.getInstance().authManager.getProviderAccessToken(providerName.toLowerCase());
        }

        @InitializationRequired
        @LoginRequired
        static String getAuthProviderUserId(final String providerName) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            // Only null is rejected here, so an empty name reaches getProviderUserId as an empty
            // string.
            if (providerName == null) {
                return null;
            }

            return GamebaseCore.getInstance().authManager.getProviderUserId(providerName.toLowerCase());
        }

        @InitializationRequired
        @LoginRequired
        static String getUserId() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().authManager.getUserId();
        }

        @InitializationRequired
        @LoginRequired
        public static String getAccessToken() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().authManager.getAccessToken();
        }

        @InitializationRequired
        static String getLastLoggedInProvider() {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return GamebaseCore.getInstance().authManager.getLastLoggedInProvider();
        }

        /**
         * Logs in again with the last used provider. It caches the activity first and reports each
         * outcome through reportLastProviderLogin.
         */
        @ActivityCacheRequired
        @InitializationRequired
        static void loginForLastLoggedInProvider(
                final Activity activity,
                final GamebaseDataCallback<AuthToken> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w("GamebaseCore",
                        "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");

                final GamebaseException error = GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCore",
                        1);

                if (callback != null) {
                    callback.onCallback(null, error);
                }


                if (GamebaseCore.getInstance().internalReport != null) {
                    // Even the rejection report reads the last provider from the Gamebase facade
                    // and the third IdP code from authManager.
                    GamebaseCore.getInstance().internalReport.reportLastProviderLogin(
                            Gamebase.getLastLoggedInProvider(),
                            GamebaseCore.getInstance().authManager.getLastLoggedInThirdIdPCode(),
                            error);
                }

                return;
            }

            // Uses the launching status already held by launchingManager instead of requesting a
            // new one. A null status passes; only a non-null status outside 200..299 stops the
            // login with 3701.
            LaunchingStatus launchingStatus = GamebaseCore.getInstance().launchingManager.getLaunchingStatus();

            if (launchingStatus != null && !isSuccessStatusCode(launchingStatus.getCode())) {
                GamebaseException error = GamebaseError.newError(
                        "Launching",
                        3701,
                        new GamebaseException(
                                "Launching",
                                launchingStatus.getCode(),
                                launchingStatus.getMessage()));

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().internalReport != null) {
                    GamebaseCore.getInstance().internalReport.reportLastProviderLogin(
                            Gamebase.getLastLoggedInProvider(),
                            GamebaseCore.getInstance().authManager.getLastLoggedInThirdIdPCode(),
                            error);
                }
                return;
            }

            // The last-provider login result goes first to the caller, then to the report with the
            // current last provider and third IdP code.
            GamebaseCore.getInstance().authManager.loginForLastLoggedIn(
                    activity,
                    new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }

                            if (GamebaseCore.getInstance().internalReport != null) {
                                GamebaseCore.getInstance().internalReport.reportLastProviderLogin(
                                        Gamebase.getLastLoggedInProvider(),
                                        GamebaseCore.getInstance().authManager.getLastLoggedInThirdIdPCode(),
                                        exception);
                            }
                        }
                    });
        }
    }

    /**
     * Each method caches the activity and hands the possibly null toastPush to
     * ToastPushNullChecker. No initialization flag is checked here.
     */
    public static final class PushApi {

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void registerPush(
                final Activity activity,
                final PushConfiguration pushConfiguration,
                final GamebaseCallback callback) {

            // toastPush is null until initializeModules runs and is passed to
            // ToastPushNullChecker as is.
            GamebaseCore.getInstance().setActivity(activity);

            ToastPushNullChecker.registerPush(GamebaseCore.getInstance().toastPush, activity, pushConfiguration, callback);

        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void registerPushWithOptions(
                final Activity activity,
                final PushConfiguration pushConfiguration,
                final GamebaseNotificationOptions options,
                final GamebaseCallback callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // Same as registerPush, with notification options added through an overload of
            // ToastPushNullChecker.registerPush.
            ToastPushNullChecker.registerPush(GamebaseCore.getInstance().toastPush, activity, pushConfiguration, options, callback);

        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestPushToken(
                final Activity activity, final GamebaseDataCallback<GamebasePushTokenInfo> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // The token info is queried through queryTokenInfo with the same activity.
            ToastPushNullChecker.queryTokenInfo(GamebaseCore.getInstance().toastPush, activity, callback);

        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestPushConfiguration(
                final Activity activity,
                final GamebaseDataCallback<PushConfiguration> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            ToastPushNullChecker.queryPush(GamebaseCore.getInstance().toastPush, activity, callback);
        }

        /**
         * Takes a Context rather than an activity and does not touch the cached activity.
         */
        static GamebaseNotificationOptions getNotificationOptions(final Context context) {
            return ToastPushNullChecker.getNotificationOptions(GamebaseCore.getInstance().toastPush, context);
        }
    }

    /**
     * Each call caches the activity and gives the current toastIap, possibly null, to a
     * GamebaseToastIapNullChecker method. None checks initialization itself.
     */
    public static final class IapApi {

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestPurchaseReceiptByProduct(
                final Activity activity,
                final String gamebaseProductId,
                final GamebaseDataCallback<PurchasableReceipt> callback) {

            // toastIap is null until initializeModules runs and is passed to
            // GamebaseToastIapNullChecker as is.
            GamebaseCore.getInstance().setActivity(activity);

            // A purchase by product id is the payload variant with a null payload.
            GamebaseToastIapNullChecker.requestPurchaseWithPayload(
                    GamebaseCore.getInstance().toastIap,
                    activity,
                    gamebaseProductId,
                    null,
                    callback);
        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestPurchaseReceiptWithPayload(
                final Activity activity,
                final String gamebaseProductId,
                final String payload,
                final GamebaseDataCallback<PurchasableReceipt> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            GamebaseToastIapNullChecker.requestPurchaseWithPayload(
                    GamebaseCore.getInstance().toastIap,
                    activity,
                    gamebaseProductId,
                    payload,
                    callback);
        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestPurchaseReceipts(
                final Activity activity,
                final GamebaseDataCallback<List<PurchasableReceipt>> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // Activated purchases are fetched through requestActivatedPurchases and returned as a
            // receipt list.
            GamebaseToastIapNullChecker
                    .requestActivatedPurchases(
                            GamebaseCore.getInstance().toastIap,
                            activity,
                            callback);
        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestPurchaseReceipt(
                final Activity activity,
                final long itemSeq,
                final GamebaseDataCallback<PurchasableReceipt> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // Purchases by item sequence number rather than by product id.
            GamebaseToastIapNullChecker
                    .requestPurchase(
                            GamebaseCore.getInstance().toastIap,
                            activity,
                            itemSeq,
                            callback);
        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void retryTransaction(
                final Activity activity,
                final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // Retries pending transactions; the outcome arrives as a
            // PurchasableRetryTransactionResult.
            GamebaseToastIapNullChecker
                    .requestRetryTransaction(
                            GamebaseCore.getInstance().toastIap,
                            activity,
                            callback);
        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestPurchasableItems(
                final Activity activity,
                final GamebaseDataCallback<List<PurchasableItem>> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // Items listed in the IAP console come from requestItemListAtIAPConsole.
            GamebaseToastIapNullChecker
                    .requestItemListAtIAPConsole(
                            GamebaseCore.getInstance().toastIap,
                            activity,
                            callback);
        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestUnconsumedReceipts(
                final Activity activity,
                final GamebaseDataCallback<List<PurchasableReceipt>> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // Receipts not yet consumed come from requestItemListOfNotConsumed.
            GamebaseToastIapNullChecker
                    .requestItemListOfNotConsumed(
                            GamebaseCore.getInstance().toastIap,
                            activity,
                            callback);
        }

        @ActivityCacheRequired
        @LoginRequired
        @InitializationRequired
        static void requestConsumableItems(
                final Activity activity,
                final GamebaseDataCallback<List<PurchasableItem>> callback) {

            GamebaseCore.getInstance().setActivity(activity);

            // Consumable items come from requestItemListPurchasable.
            GamebaseToastIapNullChecker
                    .requestItemListPurchasable(
                            GamebaseCore.getInstance().toastIap,
                            activity,
                            callback);
        }
    }

    /**
     * Debug mode lives in runtimeSettings, which exists with the instance, so it can be read or
     * set before activateApp or initialize.
     */
    public final static class DebugApi {

        static void setDebugMode(boolean debugMode) {
            GamebaseCore.getInstance().runtimeSettings.setDebugMode(debugMode);
        }

        public static boolean isDebugMode() {
            return GamebaseCore.getInstance().runtimeSettings.isDebugMode();
        }
    }

    /**
     * Every method forwards to a static ToastLoggerNullChecker method and never consults the
     * core's state or initialization.
     */
    public final static class LoggerApi {

        public static void initializeLogger(final Context context, final LoggerConfiguration configuration) {
            ToastLoggerNullChecker.initialize(context, configuration);
        }

        static void addLoggerListener(final LoggerListener listener) {
            ToastLoggerNullChecker.setLoggerListener(listener);
        }

        /**
         * log passes null fields, while logWithFields passes the map as given.
         */
        public static void log(final LogLevel logLevel, final String message) {
            ToastLoggerNullChecker.log(logLevel, message, null);
        }

        public static void logWithFields(
                final LogLevel logLevel,
                final String message,
                final Map<String, String> fields) {
            ToastLoggerNullChecker.log(logLevel, message, fields);
        }

        public static void logFormatted(
                final LogLevel logLevel,
                final String format,
                final Object... args) {
            // The format string and arguments are forwarded without being formatted here.
            ToastLoggerNullChecker.logFormatted(logLevel, format, args);
        }

        /**
         * Sets one user field by key through setUserField.
         */
        static void setLogField(final String key, final Object value) {
            ToastLoggerNullChecker.setUserField(key, value);
        }
    }
}
