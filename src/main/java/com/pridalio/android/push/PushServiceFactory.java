package com.pridalio.android.push;

import android.content.Context;

import com.pridalio.android.push.fcm.FcmPushService;

/**
 * Makes the push service for a push type; "FCM" is the one there is.
 */
public final class PushServiceFactory {
    private PushServiceFactory() {
    }

    public static PushService create(Context context, String pushType) {
        if (FcmPushService.PUSH_TYPE.equals(pushType)) {
            return new FcmPushService();
        }
        throw new IllegalArgumentException("Unsupported push type: " + pushType);
    }
}
