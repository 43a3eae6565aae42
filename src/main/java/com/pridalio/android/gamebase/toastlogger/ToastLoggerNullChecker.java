/*
 * Checks arguments before they reach ToastLoggerBridge.INSTANCE. A rejected call is only logged
 * and returns without reaching the bridge, so callers get no error object. log also cleans up its
 * fields map, and logFormatted builds the message with String.format before handing it over.
 */
package com.pridalio.android.gamebase.toastlogger;

import android.content.Context;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.toastlogger.data.CrashListener;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ToastLoggerNullChecker {

	private static final String LOG_TAG = "GamebaseToastLoggerNullChecker";

	public static void initialize(final Context context, final LoggerConfiguration configuration) {
		
		if (context == null) {
			Logger.w(LOG_TAG, "initialize() failed : context is null");
			return ;
		}
		
		if (configuration == null) {
			Logger.w(LOG_TAG, "initialize() failed : loggerConfiguration is null");
			return ;
		}
		
		
		// Null and "" are both treated as a missing app key, so the bridge is never initialized
		// without one.
		String appKey = configuration.getAppKey();
		if (appKey == null || appKey.equals("")) {
			Logger.w(LOG_TAG, "initialize() failed : appKey is not exist.");
			
			return ;
		}
		
		ToastLoggerBridge.INSTANCE.initialize(context, configuration);
	}
	
	public static void setCrashListener(final CrashListener logger) {
		
		if (logger == null) {
			Logger.w(LOG_TAG, "setCrashListener() failed : listener is null");
			return ;
		}
		
		ToastLoggerBridge.INSTANCE.setCrashListener(logger);
	}

	public static void setLoggerListener(final LoggerListener logger) {

		if (logger == null) {
			Logger.w(LOG_TAG, "setLoggerListener() failed : listener is null");
			return ;
		}

		ToastLoggerBridge.INSTANCE.setLoggerListener(logger);
	}

	public static void log(final LogLevel level, final String message, final Map<String, String> fields) {

		// Rejects both null and empty messages, though the warning says only null.
		if (message == null || message.equals("")) {
			Logger.w(LOG_TAG, "log(" + level.name() + ") failed : message is null");
			return ;
		}
		
		// A null map is replaced by an empty HashMap, so the bridge always receives a map.
		if (fields == null) {
			ToastLoggerBridge.INSTANCE.log(level, message, new HashMap<String, String>());
			return ;
		}

		// A copy is made only when a null key or value is present. Null keys are dropped and null
		// values become the text "null", so {a:null, null:"x", b:"y"} is sent as {a:"null",
		// b:"y"}.
		if (fields.containsKey(null) || fields.containsValue(null)) {
			Map<String, String> copiedMap = new HashMap<String, String>();
			Set<String> keySet = fields.keySet();
			for (String key : keySet) {
				if (key == null) {
					continue;
				}
				String value = fields.get(key);
				if (value == null) {
					value = "null";
				}

				copiedMap.put(key, value);
			}
			ToastLoggerBridge.INSTANCE.log(level, message, copiedMap);
		}
		else {
			// With no nulls present, the caller's own map is passed on.
			ToastLoggerBridge.INSTANCE.log(level, message, fields);
		}
	}
	
	public static void logFormatted(final LogLevel level, final String message, final Object... arguments) {

		// An empty format is accepted here, unlike in log. If String.format throws, as with "%d"
		// given "x", the entry is not logged.
		if (message == null) {
			Logger.w(LOG_TAG, "log(" + level.name() + ") failed : format is null");
			return ;
		}

		try {
			String greetings = String.format(message, arguments);
			// The formatted text is logged with an empty field map, so logFormatted never attaches
			// fields.
			ToastLoggerBridge.INSTANCE.log(level, greetings, new HashMap<String, String>());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(LOG_TAG, "log(" + level.name() + ") failed. Exception occurred from String.format(...) : " + e.getMessage());
			return ;
		}
	}
	
	public static void setUserField(final String field, final Object value) {

		if (field == null) {
			Logger.w(LOG_TAG, "setUserField() failed : field is null");
			return ;
		}

		if (field.equals("")) {
			Logger.w(LOG_TAG, "setUserField() failed : field is empty");
			return ;
		}

		// Any non-null Object is accepted as the value; only null is rejected.
		if (value == null) {
			Logger.w(LOG_TAG, "setUserField() failed : value is null");
			return ;
		}

		ToastLoggerBridge.INSTANCE.setUserField(field, value);
	}
}
