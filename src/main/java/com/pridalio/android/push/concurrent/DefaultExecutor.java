package com.pridalio.android.push.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads of the push SDK: server calls and image downloads.
 */
public final class DefaultExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private DefaultExecutor() {
    }

    public static ExecutorService getExecutor() {
        return executor;
    }
}
