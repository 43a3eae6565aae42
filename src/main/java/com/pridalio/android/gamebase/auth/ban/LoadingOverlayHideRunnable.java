/*
 * Holds a LoadingOverlay so that a later run() passes it to a static LoadingOverlay method; it
 * keeps no other state.
 */
package com.pridalio.android.gamebase.auth.ban;

public final class LoadingOverlayHideRunnable implements Runnable {
    private final LoadingOverlay overlay;

    public LoadingOverlayHideRunnable(LoadingOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        LoadingOverlay._lambda$FUp7Yclxv00mo6qfyDWtjnTQuoQ(overlay);
    }
}
