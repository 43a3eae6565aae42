/*
 * Passes a console item list result on to the caller: onCallback casts the raw result to List and
 * hands it to GamebaseToastIap.deliverConsoleItemList, together with the stored callback and the
 * error.
 */
package com.pridalio.android.gamebase.toastiap;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

public final class ConsoleItemListCallback implements GamebaseDataCallback {
	private final GamebaseDataCallback callback;

	public ConsoleItemListCallback(GamebaseDataCallback gamebaseCallback) {
		this.callback = gamebaseCallback;
	}

	@Override
	public final void onCallback(Object object, GamebaseException gamebaseException) {
		// A null result casts without error, but any non-List object throws ClassCastException
		// here before delivery.
		GamebaseToastIap.deliverConsoleItemList(this.callback, (List)object, gamebaseException);
	}
}
