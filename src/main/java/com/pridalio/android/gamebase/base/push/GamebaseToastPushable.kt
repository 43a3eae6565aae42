/*
 * Push operations that Gamebase calls on the push module. Queries and token changes answer through
 * callbacks that take a nullable result and a nullable GamebaseException.
 */
package com.pridalio.android.gamebase.base.push

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

/**
 * The push module as Gamebase sees it; PushAdapter implements it over the push SDK.
 */
interface GamebaseToastPushable {
    /**
     * Synchronous, unlike the other calls, and needs only a Context.
     */
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions

    fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings)

    fun queryPush(activity: Activity, callback: (pushConfiguration: PushConfiguration?, error: GamebaseException?) -> Unit)

    fun queryTokenInfo(activity: Activity, callback: (pushTokenInfo: GamebasePushTokenInfo?, error: GamebaseException?) -> Unit)

    /**
     * Takes the PushConfiguration type that queryPush reports; notificationOptions may be null.
     */
    fun registerToken(activity: Activity, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, callback: (error: GamebaseException?) -> Unit)

    /**
     * The callback carries a nullable user id next to the error.
     */
    fun unregisterToken(activity: Activity, callback: (userId: String?, error: GamebaseException?) -> Unit)
}
