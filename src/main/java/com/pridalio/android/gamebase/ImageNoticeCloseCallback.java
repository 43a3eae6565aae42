/*
 * Routes the close result of an image notice to ImageNoticeManagerCallback.handleClose, together
 * with the wrapped callback that should eventually hear of it.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

public final class ImageNoticeCloseCallback implements GamebaseCallback {

    private final GamebaseCallback callback;

    public ImageNoticeCloseCallback(final GamebaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCallback(final GamebaseException error) {
        ImageNoticeManagerCallback.handleClose(callback, error);
    }
}
