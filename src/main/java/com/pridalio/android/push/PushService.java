package com.pridalio.android.push;

import android.content.Context;

/**
 * A push provider: the type the server knows it by, and the token it gives this device.
 */
public interface PushService {
    String getPushType();

    void requestToken(Context context, RequestTokenCallback callback);
}
