/*
 * Keeps a cached launching info fresh and reports changes in launching status. start answers from
 * the cache while it is within the expiry interval, otherwise fetches through LaunchingClient, and
 * in both cases then begins periodic status polling through LaunchingScheduler. Each polled or
 * explicitly requested status is compared with the cached info's status, and a different code
 * triggers a refetch of the info and a call to the status listener. The cache and its timestamp
 * are written both by caller calls and by client and scheduler callbacks.
 */
package com.pridalio.android.gamebase.launching.impl;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;

public class LaunchingManager implements LaunchingStatusUpdateListener {
    private final LaunchingClient client;
    private final LaunchingScheduler scheduler;
    /**
     * Maximum age of the cached info; only an age strictly greater than this counts as expired, so
     * with 60000 an age of exactly 60000 ms is still fresh.
     */
    private final long expireIntervalMillis;
    private LaunchingStatusUpdateListener statusUpdateListener;
    private LaunchingInfoListener infoUpdateListener;

    /**
     * Null until the first successful fetch; lastUpdateTime is set on each info update and on each
     * status comparison.
     */
    private LaunchingInfo launchingInfo;
    private long lastUpdateTime;

    public LaunchingManager(ScheduledExecutorService executorService, long scheduleDelayTimeMillis, long expireIntervalTimeMillis,
                            LaunchingStatusUpdateListener statusUpdateListener, LaunchingInfoListener infoUpdateListener) {
        this.client = new LaunchingClient();
        this.scheduler = new LaunchingScheduler(this.client, executorService, scheduleDelayTimeMillis);
        // Registering itself makes every successful poll arrive through onUpdate.
        this.scheduler.setListener(this);
        this.expireIntervalMillis = expireIntervalTimeMillis;
        this.statusUpdateListener = statusUpdateListener;
        this.infoUpdateListener = infoUpdateListener;
    }

    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        // Polled statuses that arrive before any info is loaded are dropped, because the
        // comparison reads the cached info's status.
        if (this.launchingInfo == null) {
            return;
        }
        onUpdateLaunchingStatus(launchingStatus);
    }

    private void onUpdateLaunchingInfo(LaunchingInfo launchingInfo) {
        Logger.d("LaunchingManager", "onUpdateLaunchingInfo()");
        // The listener runs before the cache and timestamp are replaced, so during the call
        // getLaunchingInfo still returns the previous info.
        if (this.infoUpdateListener != null) {
            this.infoUpdateListener.onLaunchingInfoUpdate(launchingInfo);
        }
        this.launchingInfo = launchingInfo;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    private void onUpdateLaunchingStatus(LaunchingStatus launchingStatus) {
        Logger.d("LaunchingManager", "onUpdateLaunchingStatus()");

        // Requires launchingInfo to be loaded. onUpdate and updateLaunchingStatus both check
        // this.
        int prevStatusCode = this.launchingInfo.getStatus().getCode();
        // Each comparison refreshes the timestamp even when nothing changed: with a 60000 ms
        // expiry and a 30000 ms poll, isExpired stays false as long as polls succeed.
        this.lastUpdateTime = System.currentTimeMillis();
        if (prevStatusCode != launchingStatus.getCode()) {
            // Status changed: refetch the launching info and notify the listener.
            updateLaunchingInfo(null);
            this.statusUpdateListener.onUpdate(launchingStatus);
        }
    }

    public LaunchingInfo getLaunchingInfo() {
        return this.launchingInfo;
    }

    public void start(final GamebaseDataCallback<LaunchingInfo> dataCallback) {
        Logger.d("LaunchingManager", "start()");

        final GamebaseDataCallback<LaunchingInfo> callback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException e) {
                // Polling starts after the cached answer and after a fetch, even a failed one; the
                // isScheduled check keeps repeated start calls from creating a second schedule.
                if (!LaunchingManager.this.scheduler.isScheduled()) {
                    LaunchingManager.this.scheduler.startSchedule();
                }

                if (dataCallback != null) {
                    dataCallback.onCallback(launchingInfo, e);
                }
            }
        };

        // A fresh cache answers synchronously on the calling thread with a null exception and
        // sends no request.
        if (!this.isExpired()) {
            callback.onCallback(this.launchingInfo, null);
            return;
        }

        this.updateLaunchingInfo(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                callback.onCallback(data, exception);
            }
        });
    }

    public void setAdapter(LaunchingAdapter adapter) {
        this.client.setAdapter(adapter);
    }

    /**
     * Only a successful reply replaces the cache; on failure the previous info and timestamp
     * remain, and dataCallback still receives the error.
     */
    public void updateLaunchingInfo(final GamebaseDataCallback<LaunchingInfo> dataCallback) {
        Logger.d("LaunchingManager", "updateLaunchingInfo()");

        GamebaseDataCallback<LaunchingInfo> callback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException e) {
                if (e == null) {
                    LaunchingManager.this.onUpdateLaunchingInfo(launchingInfo);
                }

                if (dataCallback != null) {
                    dataCallback.onCallback(launchingInfo, e);
                }
            }
        };
        this.client.getLaunching(callback);
    }

    public boolean isExpired() {
        if (this.launchingInfo == null) {
            return true;
        }

        // Example: updated at 1000 with a 60000 interval, a check at 61000 gives 60000 (not
        // expired) and a check at 61001 gives 60001 (expired).
        long elapsedTimeMillis = System.currentTimeMillis() - this.lastUpdateTime;
        boolean isExpired = elapsedTimeMillis > this.expireIntervalMillis;
        return isExpired;
    }

    public void invalidate() {
        // A zero timestamp makes the elapsed time equal the current epoch millis, so the next
        // isExpired is true for any realistic interval, while getLaunchingInfo still returns the
        // cached info.
        this.lastUpdateTime = 0;
    }

    public void updateLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> dataCallback) {
        Logger.d("LaunchingManager", "updateLaunchingStatus()");

        GamebaseDataCallback<LaunchingStatus> callback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                // Without cached info the status is still passed to dataCallback, but it is
                // neither compared nor reported to the status listener.
                if (e == null && LaunchingManager.this.launchingInfo != null) {
                    LaunchingManager.this.onUpdateLaunchingStatus(launchingStatus);
                }

                if (dataCallback != null) {
                    dataCallback.onCallback(launchingStatus, e);
                }
            }
        };
        this.client.getLaunchingStatus(callback);
    }

    /**
     * Stops polling only. A later start restarts it.
     */
    public void stop() {
        Logger.d("LaunchingManager", "stop()");
        // The cache and timestamp are kept, so a start within the expiry interval reuses them and
        // simply restarts polling.
        this.scheduler.stopSchedule();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingManager", "finalize()");
    }
}
