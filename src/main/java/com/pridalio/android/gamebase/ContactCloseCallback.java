/*
 * Ties a contact to a GamebaseCallback, so that when the contact view closes, the error and both
 * objects reach OpenContactListener.onContactViewClosed in one call.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

public final class ContactCloseCallback implements GamebaseCallback {

    private final GamebaseCallback callback;
    private final GamebaseContact contact;

    public ContactCloseCallback(final GamebaseContact contact, final GamebaseCallback callback) {
        this.contact = contact;
        this.callback = callback;
    }

    @Override
    public final void onCallback(final GamebaseException error) {
        OpenContactListener.onContactViewClosed(contact, callback, error);
    }
}
