package com.pridalio.android.gamebase.toastpush;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;

/**
 * A class to check null.
 */
public class ToastPushNullChecker {
	private static final String TAG = "GamebaseToastPushNullChecker";

	/**
	 * Returns {@link GamebaseNotificationOptions}. Returns null if a parameter is null.
	 * @param context Context
	 */
	public static GamebaseNotificationOptions getNotificationOptions(final GamebaseToastPush toastPush, Context context) {
		// Context is checked before toastPush, so a null context is logged as a context failure
		// even when push is not initialized.
		if (null == context) {
			Logger.w(TAG, "getNotificationOptions() failed : context is null");
			return null;
		}

		if (null == toastPush) {
			Logger.w(TAG, "getNotificationOptions() failed : NOT_INITIALIZED");
			return null;
		}

		// An activity is replaced by its application context.
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}

		return toastPush.getNotificationOptions(context);
	}

	/**
	 * Query push configuration.<br>
	 * Returns an error to the callback if a parameter is null.
	 * @param activity Activity
	 * @param callback Callback of {@link #queryPush}
	 */
	public static void queryPush(final GamebaseToastPush toastPush, final Activity activity, final GamebaseDataCallback<PushConfiguration> callback) {
		// Without a callback nothing can be reported, so only a warning is logged and toastPush is
		// never called.
		if (null == callback) {
			Logger.w(TAG, "queryPush() failed : callback is null");
			return;
		}

		// Argument checks run before the initialization check, so a null activity is reported with
		// code 3 even when toastPush is also null.
		if (null == activity) {
			String errorMessage = "queryPush() failed : activity is null";
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, errorMessage));
			return;
		}

		if (null == toastPush) {
			callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1));
			return;
		}

		toastPush.queryPush(activity, callback);
	}

	/**
	 * Register push configuration.<br>
	 * Returns an error to the callback if a parameter is null.
	 * @param activity          Activity
	 * @param pushConfiguration Push configuration
	 * @param callback          Callback of {@link #registerPush}
	 */
	public static void registerPush(final GamebaseToastPush toastPush, final Activity activity, final PushConfiguration pushConfiguration,
									final GamebaseCallback callback) {

		// A null callback does not stop the checks here; failures are just not reported, and a
		// valid call reaches toastPush with a null callback.
		if (null == activity) {
			if (null != callback) {
				String errorMessage = "registerPush() failed : activity is null";
				callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, errorMessage));
			}
			return;
		}

		if (null == pushConfiguration) {
			if (null != callback) {
				String errorMessage = "registerPush() failed : pushConfiguration is null";
				callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, errorMessage));
			}
			return;
		}

		if (null == toastPush) {
			if (null != callback) {
				callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1));
			}
			return;
		}

		// This overload passes null notification options on to toastPush, while the overload below
		// rejects null options.
		toastPush.registerPush(activity, pushConfiguration, null, callback);
	}

	/**
	 * Register push configuration.<br>
	 * Returns an error to the callback if a parameter is null.
	 * @param activity                Activity
	 * @param pushConfiguration       Push configuration
	 * @param gamebaseNotificationOptions  Notification options
	 * @param callback                Callback of {@link #registerPush}
	 */
	public static void registerPush(final GamebaseToastPush toastPush, final Activity activity, final PushConfiguration pushConfiguration,
									final GamebaseNotificationOptions gamebaseNotificationOptions, final GamebaseCallback callback) {

		if (null == activity) {
			if (null != callback) {
				String errorMessage = "registerPush() failed : activity is null";
				callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, errorMessage));
			}
			return;
		}

		if (null == pushConfiguration) {
			if (null != callback) {
				String errorMessage = "registerPush() failed : pushConfiguration is null";
				callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, errorMessage));
			}
			return;
		}

		// Unlike the overload above, null notification options are an error here.
		if (null == gamebaseNotificationOptions) {
			if (null != callback) {
				String errorMessage = "registerPush() failed : notificationOptions is null";
				callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, errorMessage));
			}
			return;
		}

		if (null == toastPush) {
			if (null != callback) {
				callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1));
			}
			return;
		}

		toastPush.registerPush(activity, pushConfiguration, gamebaseNotificationOptions, callback);
	}

	/**
	 * Query push token information.<br>
	 * Returns an error to the callback if a parameter is null.
	 * @param activity Activity
	 * @param callback Callback of {@link #queryTokenInfo}
	 */
	public static void queryTokenInfo(final GamebaseToastPush toastPush, final Activity activity, final GamebaseDataCallback<GamebasePushTokenInfo> callback) {
		// Without a callback nothing can be reported, so only a warning is logged and toastPush is
		// never called.
		if (null == callback) {
			Logger.w(TAG, "queryTokenInfo() failed : callback is null");
			return;
		}

		// Argument checks run before the initialization check, so a null activity is reported with
		// code 3 even when toastPush is also null.
		if (null == activity) {
			String errorMessage = "queryTokenInfo() failed : activity is null";
			callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, errorMessage));
			return;
		}

		if (null == toastPush) {
			callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1));
			return;
		}

		toastPush.queryTokenInfo(activity, callback);
	}
}
