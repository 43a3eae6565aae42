/*
 * Passes the result of a purchasable item list request on to the caller: onCallback casts the raw
 * result to List and forwards it, with the error, to GamebaseToastIap.deliverPurchasableItemList
 * for the stored callback.
 */
package com.pridalio.android.gamebase.toastiap;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

public final class PurchasableItemListCallback implements GamebaseDataCallback {
	private final GamebaseDataCallback callback;

	public PurchasableItemListCallback(GamebaseDataCallback gamebaseCallback) {
		this.callback = gamebaseCallback;
	}

	@Override
	public final void onCallback(Object object, GamebaseException gamebaseException) {
		// The cast accepts null, but any non-List object throws ClassCastException before
		// delivery.
		GamebaseToastIap.deliverPurchasableItemList(this.callback, (List)object, gamebaseException);
	}
}
