package com.pridalio.android.push.util;

import android.content.Context;

import com.pridalio.android.IdentifierProvider;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.util.TextUtil;

import java.util.UUID;

public final class DeviceIdUtil {
    private DeviceIdUtil() {
    }

    /**
     * The device id sent with a registration: the system's id for this device, or a random one
     * where it has none, kept so that it stays the same.
     */
    public static synchronized String getDeviceId(Context context) {
        PushPreferences preferences = PushPreferences.getPreferences(context);
        String deviceId = preferences.getDeviceId();
        if (TextUtil.isEmpty(deviceId)) {
            deviceId = IdentifierProvider.getInstance().getDeviceId(context);
            if (TextUtil.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            preferences.putDeviceId(deviceId);
        }
        return deviceId;
    }
}
