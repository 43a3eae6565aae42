/*
 * Names the push type "FCM" and answers a token request at once, on the calling thread, with a
 * success result and whatever token the provider's client returns.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;

import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.stubs.push.FcmProvider;

/**
 * The "FCM" push service: its token comes from the provider's client.
 */
public class FcmPushService implements PushService {
    /**
     * FcmMessageReceiver also stamps this value on every message it builds.
     */
    public static final String PUSH_TYPE = "FCM";

    @Override
    public String getPushType() {
        return PUSH_TYPE;
    }

    @Override
    public void requestToken(Context context, RequestTokenCallback callback) {
        callback.onReceive(PushResult.newSuccess(), FcmProvider.getToken(context));
    }
}
