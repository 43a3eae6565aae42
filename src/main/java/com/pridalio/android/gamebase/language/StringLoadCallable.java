/*
 * Adapts a string load to a Callable so it can run on an executor: the constructor captures
 * loader, context, key and cache flag, and call passes them unchanged to
 * BaseStringLoader.loadStringCallable.
 */
package com.pridalio.android.gamebase.language;

import android.content.Context;

import java.util.concurrent.Callable;

public final class StringLoadCallable implements Callable {
    private final BaseStringLoader loader;
    private final Context context;
    private final String key;
    private final boolean useCache;

    public StringLoadCallable(BaseStringLoader loader, Context context, String key, boolean useCache) {
        this.loader = loader;
        this.context = context;
        this.key = key;
        this.useCache = useCache;
    }

    @Override
    public Object call() {
        return BaseStringLoader.loadStringCallable(loader, context, key, useCache);
    }
}
