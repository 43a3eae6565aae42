/*
 * Adapts a result load to a Callable so it can run on an executor: the constructor captures
 * loader, context, key and cache flag, and call passes them unchanged to
 * BaseStringLoader.loadResultCallable.
 */
package com.pridalio.android.gamebase.language;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ResultLoadCallable implements Callable {
    private final BaseStringLoader loader;
    private final Context context;
    private final String key;
    private final boolean useCache;

    public ResultLoadCallable(BaseStringLoader loader, Context context, String key, boolean useCache) {
        this.loader = loader;
        this.context = context;
        this.key = key;
        this.useCache = useCache;
    }

    @Override
    public Object call() {
        return BaseStringLoader.loadResultCallable(loader, context, key, useCache);
    }
}
