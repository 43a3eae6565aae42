/*
 * Drives the launching check. It holds a periodic checker from the launching implementation
 * package, supplies the user identity and last notice time that checker needs, and turns its
 * results into popups, observer events and listener notifications. initialize must run before
 * startLaunching, requestLaunchingStatus or the foreground hooks, since these call the checker
 * directly. Status updates become ObserverData sent to ObserverManager, and launching info updates
 * go out to registered LaunchingInfoListeners. The time a notice was last shown is kept in
 * preferences so it survives restarts.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.base.ForegroundTracker.ForegroundListener;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.launching.impl.LaunchingAdapter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/*package private*/ final class LaunchingManager implements LaunchingAdapter, LaunchingStatusUpdateListener,
    LaunchingInfoListener, ForegroundListener {

    private static final String TAG = "GamebaseLaunching";
    /**
     * Preferences key for the epoch ms at which a notice popup was last shown.
     */
    private static final String LAUNCHING_LAST_CHECKED_NOTICE_TIME_KEY = "launching_last_checked_notice_time";
    private static final long LAUNCHING_CHECK_PERIOD_MS = 120000L;
    private static final long LAUNCHING_CHECK_RETRY_INTERVAL_MS = 30000L;

    //region LaunchingInfoListener
    /*package private*/ void addLaunchingListener(final LaunchingInfoListener listener) {
        // Null listeners are dropped; the copy-on-write set also ignores a duplicate.
        if (listener == null) {
            return;
        }
        launchingListeners.add(listener);
    }

    /*package private*/ void clearLaunchingListeners() {
        launchingListeners.clear();
    }

    private void notifyLaunchingInfoListeners(final LaunchingInfo launchingInfo) {
        for (final LaunchingInfoListener listener : launchingListeners) {
            // Each listener is called in its own try block, so one that throws is logged and the
            // rest still receive the update.
            try {
                listener.onLaunchingInfoUpdate(launchingInfo);
            } catch (Exception e) {
                Logger.w(TAG, "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onLaunchingInfoUpdate(final LaunchingInfo launchingInfo) {
        notifyLaunchingInfoListeners(launchingInfo);
    }
    //endregion

    private static class InstanceHolder {
        /**
         * Holder idiom: created lazily and thread-safely on the first getInstance call.
         */
        private static final LaunchingManager INSTANCE = new LaunchingManager();
    }

    public static LaunchingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Set<LaunchingInfoListener> launchingListeners = new CopyOnWriteArraySet<LaunchingInfoListener>();

    /*package private*/ com.pridalio.android.gamebase.launching.impl.LaunchingManager launchingChecker;

    private final LaunchingStatusPopup statusPopup = new LaunchingStatusPopup();
    private final NoticePopup noticePopup = new NoticePopup();

    private boolean popupEnabled;
    /**
     * Loaded from preferences when the singleton is built, or 0 if nothing was stored; updated
     * each time a notice popup is shown.
     */
    private long lastCheckedNoticeTime;

    private LaunchingManager() {
        lastCheckedNoticeTime = loadLastCheckedTime();
    }

    /*package private*/ void initialize(final boolean popupEnabled) {
        Logger.d(TAG, "initialize()");

        // The previous checker is stopped before it is replaced, so an old and a new checker never
        // run side by side.
        if (launchingChecker != null) {
            launchingChecker.stop();
        }

        launchingChecker = new com.pridalio.android.gamebase.launching.impl.LaunchingManager(
                GamebaseCore.getInstance().getExecutor(),
                LAUNCHING_CHECK_PERIOD_MS,
                LAUNCHING_CHECK_RETRY_INTERVAL_MS,
                this,
                this
        );
        // The same instance also serves as the checker's adapter, answering getAccessToken,
        // getUserId and the time getters below.
        launchingChecker.setAdapter(this);

        setPopupEnabled(popupEnabled);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Both popups receive every activity result, the status popup first.
        statusPopup.onActivityResult(requestCode, resultCode, intent);
        noticePopup.onActivityResult(requestCode, resultCode, intent);
    }

    // region ForegroundListener
    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // start(null) resumes periodic checks with no one-shot callback; startLaunching passes a
        // callback instead.
        launchingChecker.start(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        launchingChecker.stop();
    }
    // endregion

    // region LaunchingStatusUpdateListener
    @Override
    public void onUpdate(final LaunchingStatus launchingStatus) {
        notifyStatusChanged(launchingStatus);
    }
    // endregion

    // region Private
    private void saveLastCheckedTime(long lastCheckedNoticeTime) {
        PreferencesUtil.putLong(LAUNCHING_LAST_CHECKED_NOTICE_TIME_KEY, lastCheckedNoticeTime);
    }

    private long loadLastCheckedTime() {
        return PreferencesUtil.getLong(LAUNCHING_LAST_CHECKED_NOTICE_TIME_KEY, 0);
    }
    // endregion

    // region Util
    private void setPopupEnabled(final boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    private boolean isPopupEnabled() {
        return popupEnabled;
    }

    private void notifyStatusChanged(final LaunchingStatus launchingStatus) {
        Logger.d(TAG, "onChangedLaunchingStatus()");

        // Copies the launching status code and message into an observer event of type "launching".
        ObserverData observerData = new ObserverData.Builder("launching")
                .setCode(launchingStatus.getCode())
                .setMessage(launchingStatus.getMessage())
                .build();

        ObserverManager.getInstance().notifyObservers(observerData);
    }
    // endregion

    // region open API
    void startLaunching(final Activity activity, final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");

        // LaunchingInfoCallback handles an error with the update popup, and success with the
        // sandbox toast and the notice popup.
        launchingChecker.start(new LaunchingInfoCallback(this, activity, callback));
    }

    LaunchingInfo getLaunchingInfo() {
        // Before initialize this returns null with an error log, which says whether the SDK core
        // or only this manager is uninitialized.
        if (launchingChecker == null) {
            if (GamebaseCore.getInstance().isInitialized() == false) {
                Logger.e(TAG, "The Gamebase SDK must be initialized before calling getLaunchingInfo");
            } else {
                Logger.e(TAG, "The GamebaseLaunching must be initialized before calling getLaunchingInfo");
            }
            return null;
        }
        return launchingChecker.getLaunchingInfo();
    }

    /*package private*/ LaunchingStatus getLaunchingStatus() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getStatus();
        }
        return null;
    }

    void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");

        // While the cached info has not expired, the callback gets the cached status synchronously
        // with no error, and a null callback is allowed on this path; only expired info triggers a
        // request.
        if (launchingChecker.isExpired() == false) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }

        launchingChecker.updateLaunchingStatus(callback);
    }

    /*package private*/ int getStatusCode() {
        final LaunchingStatus launchingStatus = getLaunchingStatus();
        if (launchingStatus != null) {
            return launchingStatus.getCode();
        }
        // 0 when no launching info is available.
        return 0;
    }

    public void stopChecker() {
        if (launchingChecker != null) {
            launchingChecker.invalidate();
        }
    }

    boolean isSandboxMode() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo == null) {
            throw new IllegalStateException("Gamebase is not initialized yet. "
                    + "Please initialize the gamebase first and call this method.");
        }
        // Case-insensitive, so "sandbox" also counts; any other app type code, or null, gives
        // false.
        return "SANDBOX".equalsIgnoreCase(launchingInfo.getAppTypeCode());
    }
    // endregion

    // region LaunchingAdapter
    @Override
    public String getAccessToken() {
        return AuthManager.getInstance().getAccessToken();
    }

    @Override
    public String getUserId() {
        return AuthManager.getInstance().getUserId();
    }

    @Override
    public long getLastCheckedNoticeTime() {
        return lastCheckedNoticeTime;
    }

    /**
     * No auto-login time is kept: 0.
     */
    @Override
    public long getAutoLoginTimestamp() {
        return 0L;
    }

    /**
     * When the notice was last shown (epoch ms), so the server can leave out a notice already seen.
     */
    @Override
    public String getCheckDate() {
        return String.valueOf(lastCheckedNoticeTime);
    }

    String getAppKey(final String tcProductType) {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            // Null while launching info is not loaded.
            return launchingInfo.getAppKey(tcProductType);
        }
        return null;
    }
    // endregion

    //region Open Popup API
    /*package private*/ void showLaunchingStatusPopup(final Activity activity, final LaunchingInfo launchingInfo, final LaunchingStatusPopup.ActionCallback listener) {
        Logger.d(TAG, "showLaunchingStatusPopup()");

        // With popups disabled, the flow continues as if the user had confirmed.
        if (isPopupEnabled() == false) {
            listener.onConfirm();
            return;
        }

        statusPopup.handleLaunchingStatus(activity, launchingInfo, new StatusPopupCallback(this, activity, listener));
    }

    /*package private*/ void showNoticePopup(final Activity activity, final LaunchingInfo launchingInfo, final NoticePopup.NoticeCallback listener) {
        // Without a notice, dismissal is reported at once (only if a listener exists) and the
        // last-checked time is left unchanged.
        if (launchingInfo.hasNoticeInfo() == false) {
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }

        // Saved before the popup shows, so the notice counts as seen even if it is never
        // dismissed; the next check sends this time through getCheckDate.
        updateLastCheckedTime(System.currentTimeMillis());
        noticePopup.show(activity, launchingInfo.getNoticeInfo(), listener);
    }

    private void updateLastCheckedTime(final long lastCheckedNoticeTime) {
        this.lastCheckedNoticeTime = lastCheckedNoticeTime;
        // Kept both in memory and in preferences, so getCheckDate stays correct after a restart.
        saveLastCheckedTime(lastCheckedNoticeTime);
    }
    //endregion

    /*package private*/
    void showUpdatePopup(final Activity activity, final GamebaseException error, final LaunchingStatusPopup.ActionCallback callback) {
        final UpdateInfo updateInfo = UpdateInfo.from(error);
        // An error carrying no update info, or disabled popups, goes straight to onConfirm so the
        // caller's flow continues.
        if (updateInfo == null || !isPopupEnabled()) {
            callback.onConfirm();
            return;
        }
        // Every error that carries update info is shown as the unregistered-client-version type of
        // update popup.
        statusPopup.showUpdateRequiredPopup(activity, updateInfo,
                LaunchingStatusPopup.RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION, callback);
    }
}
