/*
 * Bridges a token info query callback to PushAdapter. onQuery passes the stored Kotlin function
 * and adapter, together with the result and token info, to PushAdapter.onQueryTokenInfoResult for
 * handling.
 */
package com.pridalio.android.gamebase.push.toastpush;

import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.TokenInfo;

import kotlin.jvm.functions.Function2;

public final class PushAdapterQueryTokenInfoCallback implements QueryTokenInfoCallback {
    private final Function2 function;

    private final PushAdapter adapter;

    public PushAdapterQueryTokenInfoCallback(Function2 function, PushAdapter adapter) {
        this.function = function;
        this.adapter = adapter;
    }

    @Override
    public final void onQuery(PushResult result, TokenInfo info) {
        PushAdapter.onQueryTokenInfoResult(function, adapter, result, info);
    }
}
