/*
 * Adapts GamebaseDataCallback so a data result is forwarded, together with the stored URL, terms,
 * caller callback and activity, to GamebaseTerms.parseTermsRedirect.
 */
package com.pridalio.android.gamebase.terms;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;

public final class ParseTermsRedirectCallback implements GamebaseDataCallback {
    private final String url;
    private final GamebaseTerms terms;
    private final GamebaseDataCallback callback;
    private final Activity activity;

    public ParseTermsRedirectCallback(final String url, final GamebaseTerms terms, final GamebaseDataCallback callback, final Activity activity) {
        this.url = url;
        this.terms = terms;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onCallback(final Object data, final GamebaseException exception) {
        // data is cast to String, so a non-String result throws ClassCastException here, while
        // null passes through.
        GamebaseTerms.parseTermsRedirect(url, terms, callback, activity, (String)data, exception);
    }
}
