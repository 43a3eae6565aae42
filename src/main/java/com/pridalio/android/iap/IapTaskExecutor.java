/*
 * Runs IapTask instances on an ExecutorService, by default a single-thread one, so tasks run one
 * at a time in submission order. execute routes the outcome through IapTask.execute to a callback
 * on the worker thread. submit instead returns a Future whose get rethrows a task's IapException
 * wrapped in ExecutionException.
 */
package com.pridalio.android.iap;

import com.pridalio.android.function.BiConsumer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class IapTaskExecutor {
    private final ExecutorService executor;

    public IapTaskExecutor() {
        this(Executors.newSingleThreadExecutor());
    }

    /**
     * Package-private, so code in this package can supply a different ExecutorService.
     */
    IapTaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> void execute(final IapTask<T> task, final BiConsumer<IapResult, T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(callback);
            }
        });
    }

    public void shutdown() {
        executor.shutdown();
    }

    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    public <T> Future<T> submit(IapTask<T> task) {
        return executor.submit(task);
    }
}
