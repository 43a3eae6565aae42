package com.pridalio.android.crash;

/**
 * Hooks a listener into the place where crashes are seen.
 */
public interface CrashHandlerInstaller {
    void install(CrashListener listener);

    boolean isHandlingCrash();

    interface CrashListener {
        void onCrash(Throwable throwable);
    }
}
