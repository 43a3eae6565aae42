package com.pridalio.android.crash;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Installs a default uncaught-exception handler that tells the listener of the crash and then
 * hands the crash on to the handler that was there before.
 */
public class UncaughtExceptionHandlerInstaller implements CrashHandlerInstaller {

    private final AtomicBoolean handlingCrash = new AtomicBoolean(false);

    @Override
    public void install(final CrashListener listener) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handlingCrash.set(true);
                try {
                    listener.onCrash(throwable);
                } finally {
                    handlingCrash.set(false);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            }
        });
    }

    @Override
    public boolean isHandlingCrash() {
        return handlingCrash.get();
    }
}
