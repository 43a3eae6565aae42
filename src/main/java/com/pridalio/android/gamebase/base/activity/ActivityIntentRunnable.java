/*
 * Captures an Activity and an Intent so that a launch can be handed to anything that takes a
 * Runnable and be run later.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * <code>Activity</code> 와 <code>Intent</code> 를 <code>ActivityLauncher</code> 에 넘기는 <code>Runnable</code> 이다.
 */
public final class ActivityIntentRunnable implements Runnable {

    private final Activity activity;

    private final Intent intent;

    public ActivityIntentRunnable(final Activity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Both values are passed on exactly as stored, null included.
        ActivityLauncher.startActivity(activity, intent);
    }
}
