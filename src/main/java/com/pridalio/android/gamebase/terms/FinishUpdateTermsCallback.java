/*
 * Adapts GamebaseCallback so that, when called, it passes the stored terms and caller callback,
 * plus the received exception, to GamebaseTerms.finishUpdateTerms.
 */
package com.pridalio.android.gamebase.terms;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.base.GamebaseException;

public final class FinishUpdateTermsCallback implements GamebaseCallback {
    private final GamebaseTerms terms;
    private final GamebaseCallback callback;

    public FinishUpdateTermsCallback(final GamebaseTerms terms, final GamebaseCallback callback) {
        this.terms = terms;
        this.callback = callback;
    }

    @Override
    public final void onCallback(final GamebaseException exception) {
        GamebaseTerms.finishUpdateTerms(terms, callback, exception);
    }
}
