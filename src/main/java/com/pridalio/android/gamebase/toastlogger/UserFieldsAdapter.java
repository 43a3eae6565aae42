/*
 * Lets CrashDataAdapter fetch user fields: getUserFields hands the stored CrashListener to
 * ToastLoggerBridge.userFieldsOf and returns the resulting map.
 */
package com.pridalio.android.gamebase.toastlogger;

import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.gamebase.toastlogger.data.CrashListener;

import java.util.Map;

public final class UserFieldsAdapter implements CrashDataAdapter {
	public UserFieldsAdapter(CrashListener logger) {
		this.listener = logger;
	}
	
	@Override
	public final Map getUserFields() {
		return ToastLoggerBridge.userFieldsOf(this.listener);
	}
	
	private final CrashListener listener;
}
