/*
 * Passes the result of a not-consumed item list request on to the caller: onCallback casts the raw
 * result to List and hands it, with the stored callback and the error, to
 * GamebaseToastIap$requestItemListOfNotConsumed$1.deliverToCallback.
 */
package com.pridalio.android.gamebase.toastiap;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

public final class NotConsumedItemListCallback implements GamebaseDataCallback {
	private final GamebaseDataCallback callback;

	public NotConsumedItemListCallback(GamebaseDataCallback gamebaseCallback) {
		this.callback = gamebaseCallback;
	}

	@Override
	public final void onCallback(Object object, GamebaseException gamebaseException) {
		// A non-List result throws ClassCastException here, while null passes through.
		GamebaseToastIap$requestItemListOfNotConsumed$1.deliverToCallback(this.callback, (List)object, gamebaseException);
	}
}
