/*
 * Checks the arguments of each IAP request before it reaches the GamebaseToastIap instance passed
 * in as self. Every method checks in the same order. A null callback is only logged, since there
 * is nothing to report to. A bad argument is reported through the callback with
 * CATEGORY_PARAMETER_IS_NULL, and a null instance with CATEGORY_NOT_INITIALIZED. Each failure
 * returns at once, so only calls with every check passed reach the matching instance method, with
 * the same arguments.
 */
package com.pridalio.android.gamebase.toastiap;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.util.StringUtil;

import java.util.List;

public class GamebaseToastIapNullChecker {

	/**
	 * Order matters: if both activity and self are null, the caller gets the parameter error
	 * (category 3), not the not-initialized one (category 1), because the instance is checked
	 * last.
	 */
	public static void requestPurchase(final GamebaseToastIap self, final Activity activity, final long itemSeq, final GamebaseDataCallback<PurchasableReceipt> callback) {

		// With no callback, the failure can only go to the log, and the request is dropped without
		// any notice to the caller.
		if (callback == null) {
			Logger.w(LOG_TAG, "requestPurchase() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestPurchase() failed : activity is null"));
			return;
		}

		// Zero or any negative itemSeq is rejected with the same parameter category used for null
		// arguments, and it is never sent to the instance.
		if (itemSeq < 1) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestPurchase() failed : itemSeq < 1"));
			return;
		}

		// The instance is checked only after all arguments are valid, so the not-initialized error
		// appears only for otherwise valid requests.
		if (self == null) {
			callback.onCallback(null, GamebaseError.newError(MODULE, CATEGORY_NOT_INITIALIZED));
			return;

		}
		self.requestPurchase(activity, itemSeq, callback);
	}

	/**
	 * This follows the same order as requestPurchase: callback, then activity, then instance.
	 */
	public static void requestActivatedPurchases(final GamebaseToastIap self, final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {

		if (callback == null) {
			Logger.w(LOG_TAG, "requestActivatedPurchases() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestActivatedPurchases() failed : activity is null"));
			return;
		}

		if (self == null) {
			callback.onCallback(null, GamebaseError.newError(MODULE, CATEGORY_NOT_INITIALIZED));
			return;

		}
		self.requestActivatedPurchases(activity, callback);
	}

	/**
	 * Both the log messages and the error messages reuse the requestPurchase() wording, so they
	 * read the same as the itemSeq variant.
	 */
	public static void requestPurchaseWithPayload(final GamebaseToastIap self, final Activity activity, final String gamebaseProductId, final String developerPayload, final GamebaseDataCallback<PurchasableReceipt> callback) {
		if (callback == null) {
			Logger.w(LOG_TAG, "requestPurchase() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestPurchase() failed : activity is null"));
			return;
		}

		// Null and "" product IDs are both rejected. developerPayload is not checked, so a null or
		// empty payload is forwarded as is.
		if (StringUtil.isNullOrEmpty(gamebaseProductId)) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestPurchase() failed : gamebaseProductId is empty"));
			return;
		}

		if (self == null) {
			callback.onCallback(null, GamebaseError.newError(MODULE, CATEGORY_NOT_INITIALIZED));
			return;

		}
		self.requestPurchaseWithPayload(activity, gamebaseProductId, developerPayload, callback);
	}

	/**
	 * Follows the same order: callback, then activity, then instance.
	 */
	public static void requestItemListAtIAPConsole(final GamebaseToastIap self, final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {

		if (callback == null) {
			Logger.w(LOG_TAG, "requestItemListAtIAPConsole() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestItemListAtIAPConsole() failed : activity is null"));
			return;
		}

		if (self == null) {
			callback.onCallback(null, GamebaseError.newError(MODULE, CATEGORY_NOT_INITIALIZED));
			return;

		}
		// requestItemListAtIAPConsole is served by requestItemListAtIAPConsole on the instance.
		self.requestItemListAtIAPConsole(activity, callback);
	}

	/**
	 * Same checks as requestItemListAtIAPConsole, forwarding to requestItemListOfNotConsumed.
	 */
	public static void requestItemListOfNotConsumed(final GamebaseToastIap self, final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {

		if (callback == null) {
			Logger.w(LOG_TAG, "requestItemListOfNotConsumed() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestItemListOfNotConsumed() failed : activity is null"));
			return;
		}

		if (self == null) {
			callback.onCallback(null, GamebaseError.newError(MODULE, CATEGORY_NOT_INITIALIZED));
			return;

		}
		self.requestItemListOfNotConsumed(activity, callback);
	}

	/**
	 * Same checks, forwarding the callback typed for a PurchasableItem list.
	 */
	public static void requestItemListPurchasable(final GamebaseToastIap self, final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {

		if (callback == null) {
			Logger.w(LOG_TAG, "requestItemListPurchasable() failed : callback is null");
			return;
		}

		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestItemListPurchasable() failed : activity is null"));
			return;
		}

		if (self == null) {
			callback.onCallback(null, GamebaseError.newError(MODULE, CATEGORY_NOT_INITIALIZED));
			return;
		}
		self.requestItemListPurchasable(activity, callback);
	}

	/**
	 * Same order of checks; only the activity is validated before the instance is called.
	 */
	public static void requestRetryTransaction(final GamebaseToastIap self, final Activity activity, final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
		if (callback == null) {
			Logger.w(LOG_TAG, "requestRetryTransaction() failed : callback is null");
			return;
		}
		if (activity == null) {
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(MODULE, CATEGORY_PARAMETER_IS_NULL, "requestRetryTransaction() failed : activity is null"));
			return;
		}

		if (self == null) {
			callback.onCallback(null, GamebaseError.newError(MODULE, CATEGORY_NOT_INITIALIZED));
			return;
		}
		self.requestRetryTransaction(activity, callback);
	}

	private static final String LOG_TAG = "GamebaseToastIapNullChecker";
	/**
	 * Fully qualified class name, passed as the module of every error built here.
	 */
	private static final String MODULE = "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker";
	/**
	 * Category codes given to GamebaseError; not-initialized is used only when self is null.
	 */
	private static final int CATEGORY_NOT_INITIALIZED = 1;
	private static final int CATEGORY_PARAMETER_IS_NULL = 3;
}
