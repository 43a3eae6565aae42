package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.pridalio.android.gamebase.base.log.Logger;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /**
     * Starts the intent from the activity; a missing target is logged instead of thrown.
     */
    public static void startActivity(final Activity activity, final Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("ActivityLauncher", "No activity for " + intent + ": " + e.getMessage());
        }
    }
}
