/*
 * Adapts GamebaseCallback so that, when called, it forwards the stored data callback and terms,
 * plus the received exception, to GamebaseTerms.onTermsViewClosed.
 */
package com.pridalio.android.gamebase.terms;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;

public final class TermsViewClosedCallback implements GamebaseCallback {
    private final GamebaseDataCallback callback;
    private final GamebaseTerms terms;

    public TermsViewClosedCallback(final GamebaseDataCallback callback, final GamebaseTerms terms) {
        this.callback = callback;
        this.terms = terms;
    }

    @Override
    public final void onCallback(final GamebaseException exception) {
        // Here the callback comes before the terms, the reverse of the order the other terms
        // adapters use.
        GamebaseTerms.onTermsViewClosed(callback, terms, exception);
    }
}
