/*
 * Bridges token registration to PushAdapter. onRegister passes the stored one-argument Kotlin
 * function and adapter, with the result and token info, to PushAdapter.onRegisterTokenResult for
 * handling.
 */
package com.pridalio.android.gamebase.push.toastpush;

import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.RegisterTokenCallback;
import com.pridalio.android.push.TokenInfo;

import kotlin.jvm.functions.Function1;

public final class PushAdapterRegisterTokenCallback implements RegisterTokenCallback {
    private final Function1 function;

    private final PushAdapter adapter;

    public PushAdapterRegisterTokenCallback(Function1 function, PushAdapter adapter) {
        this.function = function;
        this.adapter = adapter;
    }

    @Override
    public final void onRegister(PushResult result, TokenInfo info) {
        PushAdapter.onRegisterTokenResult(function, adapter, result, info);
    }
}
