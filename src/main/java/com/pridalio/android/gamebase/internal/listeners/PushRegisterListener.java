/*
 * Callback for a push registration. In one call it gets the push init settings, the push
 * configuration and the notification options, along with a GamebaseException.
 */
package com.pridalio.android.gamebase.internal.listeners;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;

public interface PushRegisterListener {
    void onPushRegister(GamebaseToastPushInitSettings initSettings, PushConfiguration pushConfiguration,
                        GamebaseNotificationOptions notificationOptions, GamebaseException exception);
}
