/*
 * Bridges token unregistration to PushAdapter. onUnregister passes the stored Kotlin function and
 * adapter, with the result and the token string, to PushAdapter.onUnregisterTokenResult for
 * handling.
 */
package com.pridalio.android.gamebase.push.toastpush;

import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.UnregisterTokenCallback;

import kotlin.jvm.functions.Function2;

public final class PushAdapterUnregisterTokenCallback implements UnregisterTokenCallback {
    private final Function2 function;

    private final PushAdapter adapter;

    public PushAdapterUnregisterTokenCallback(Function2 function, PushAdapter adapter) {
        this.function = function;
        this.adapter = adapter;
    }

    @Override
    public final void onUnregister(PushResult result, String token) {
        PushAdapter.onUnregisterTokenResult(function, adapter, result, token);
    }
}
