/*
 * Runs code on Android's main thread. postSync runs it inline when already on that thread;
 * otherwise it posts it to a handler bound to the main looper and blocks the caller on a latch
 * until the task has run.
 */
package com.pridalio.android.unity.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class Dispatcher {

    private final static Handler sHandler = new Handler(Looper.getMainLooper());

    private Dispatcher() {}

    @SuppressWarnings("WeakerAccess")
    public static boolean isMainThread() {
        // API 23 and later can ask the looper directly; older versions compare the looper's thread
        // with the current one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        }
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }

    public static void postSync(final Runnable runnable) {
        // Running inline here matters: posting from the main thread and then waiting would block
        // the very looper that must run the task.
        if (isMainThread()) {
            runnable.run();
        } else {
            final CountDownLatch latch = new CountDownLatch(1);

            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    latch.countDown();
                }
            });

            // An interrupt does not end the wait. It is only recorded, and the flag is restored
            // after the task completes so callers can still observe it.
            boolean interrupted = false;
            while (true) {
                try {
                    latch.await();
                    break;
                } catch (InterruptedException ignored) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
