/*
 * Takes a url string and an optional error and forwards both, with the wrapped raw-typed callback,
 * to ImageNoticeManagerCallback.handleData, which decides what the original caller receives.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

public final class ImageNoticeDataCallback implements GamebaseDataCallback<String> {

    private final GamebaseDataCallback callback;

    public ImageNoticeDataCallback(final GamebaseDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(final String url, final GamebaseException error) {
        ImageNoticeManagerCallback.handleData(callback, url, error);
    }
}
