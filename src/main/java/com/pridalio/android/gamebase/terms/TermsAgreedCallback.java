/*
 * Adapts GamebaseCallback by storing the URL, terms, version, caller callback and activity given
 * at construction, then handing them with the received exception to GamebaseTerms.onTermsAgreed.
 */
package com.pridalio.android.gamebase.terms;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;

public final class TermsAgreedCallback implements GamebaseCallback {
    private final String url;
    private final GamebaseTerms terms;
    private final String version;
    private final GamebaseDataCallback callback;
    private final Activity activity;

    public TermsAgreedCallback(final String url, final GamebaseTerms terms, final String version, final GamebaseDataCallback callback,
                                final Activity activity) {
        this.url = url;
        this.terms = terms;
        this.version = version;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onCallback(final GamebaseException exception) {
        // The exception may be null; the static method receives it unchanged and decides what it
        // means.
        GamebaseTerms.onTermsAgreed(url, terms, version, callback, activity, exception);
    }
}
