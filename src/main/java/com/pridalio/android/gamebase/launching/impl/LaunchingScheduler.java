/*
 * Polls launching status at a fixed rate on a supplied executor and forwards each successful
 * result to a single listener. startSchedule creates the repeating task, and each run sends a
 * status request through the LaunchingClient shared with the manager; stopSchedule cancels the
 * task. The stored future serves as the on/off flag, so start and stop can be called repeatedly.
 * Failed polls are dropped without notice, and the task keeps running until it is stopped.
 */
package com.pridalio.android.gamebase.launching.impl;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LaunchingScheduler {
    private final LaunchingClient client;
    private final ScheduledExecutorService executorService;
    private final long scheduleDelayTimeMillis;
    private ScheduledFuture scheduledFuture;
    private LaunchingStatusUpdateListener listener;

    public LaunchingScheduler(LaunchingClient client, ScheduledExecutorService executorService, long scheduleDelayTimeMillis) {
        this.client = client;
        this.executorService = executorService;
        this.scheduleDelayTimeMillis = scheduleDelayTimeMillis;
    }

    private void notifyListener(LaunchingStatus launchingStatus) {
        if (this.listener != null) {
            this.listener.onUpdate(launchingStatus);
        }
    }

    private void onScheduled() {
        Logger.d("LaunchingScheduler", "onScheduled()");

        final GamebaseDataCallback<LaunchingStatus> callback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus launchingStatus, GamebaseException e) {
                // Errors are not forwarded, so the listener only ever sees statuses, and the next
                // tick polls again as usual.
                if (e == null) {
                    LaunchingScheduler.this.notifyListener(launchingStatus);
                }
            }
        };
        this.client.getLaunchingStatus(callback);
    }

    public void setListener(LaunchingStatusUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null future means polling is active. stopSchedule clears it so polling can be started
     * again.
     */
    public boolean isScheduled() {
        return this.scheduledFuture != null;
    }

    public void startSchedule() {
        Logger.d("LaunchingScheduler", "startSchedule()");
        if (isScheduled()) {
            return;
        }

        // The same value is both the initial delay and the period: with 30000, the first poll runs
        // 30 s after start and then every 30 s.
        final long scheduleDelayMillis = this.scheduleDelayTimeMillis;
        this.scheduledFuture = this.executorService.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        LaunchingScheduler.this.onScheduled();
                    }
                },
                scheduleDelayMillis,
                scheduleDelayMillis,
                TimeUnit.MILLISECONDS);
    }

    public void stopSchedule() {
        Logger.d("LaunchingScheduler", "stopSchedule()");

        if (this.scheduledFuture != null) {
            // Passing false lets a run already in progress finish, so its reply may still reach
            // the listener after stop; clearing the field lets startSchedule create a new task.
            this.scheduledFuture.cancel(false);
            this.scheduledFuture = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingScheduler", "finalize()");
    }
}
