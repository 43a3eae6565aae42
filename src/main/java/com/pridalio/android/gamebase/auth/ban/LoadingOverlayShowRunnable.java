/*
 * Captures a LoadingOverlay and an Activity at construction so that a later run() passes both to a
 * static LoadingOverlay method. It keeps a strong reference to that Activity for as long as the
 * Runnable itself is kept.
 */
package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;

public final class LoadingOverlayShowRunnable implements Runnable {
    private final LoadingOverlay overlay;
    private final Activity activity;

    public LoadingOverlayShowRunnable(LoadingOverlay overlay, Activity activity) {
        this.overlay = overlay;
        this.activity = activity;
    }

    @Override
    public final void run() {
        LoadingOverlay._lambda$Tj9mIVartgeMtodIBZIod6ZnCPM(overlay, activity);
    }
}
