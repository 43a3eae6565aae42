/*
 * Wraps a PushAdapter picked by push type and initialises it with the given activity and settings
 * during construction. Query calls pass straight through, converting the adapter's lambda results
 * into the game's callbacks. Registration is the only call that fans out. When the adapter
 * finishes, every listener added so far hears the result along with the init settings,
 * configuration and options. The caller's callback, which may be null, runs after the listeners.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.internal.listeners.PushRegisterListener
import com.pridalio.android.gamebase.push.toastpush.PushAdapter
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Gamebase's push module: sets up the push adapter for the push type and tells each
 * PushRegisterListener the outcome of every registration.
 */
class GamebaseToastPush(
    activity: Activity,
    pushType: String,
    private val initSettings: GamebaseToastPushInitSettings
) {
    private val pushAdapter: GamebaseToastPushable = PushAdapter(pushType)
    /**
     * Being copy-on-write, this set keeps one copy of a listener added twice. Listeners can also
     * be added or cleared while a registration result is being delivered without breaking the
     * iteration.
     */
    private val listeners = CopyOnWriteArraySet<PushRegisterListener>()

    init {
        // Runs in the constructor, so the adapter is initialised before any query or registration
        // can reach it.
        pushAdapter.initialize(activity, initSettings)
    }

    fun addListener(listener: PushRegisterListener) {
        listeners.add(listener)
    }

    fun removeAllListeners() {
        listeners.clear()
    }

    fun getNotificationOptions(context: Context): GamebaseNotificationOptions =
        pushAdapter.getNotificationOptions(context)

    fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
        pushAdapter.queryPush(activity) { configuration, error -> callback.onCallback(configuration, error) }
    }

    fun queryTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo>) {
        pushAdapter.queryTokenInfo(activity) { tokenInfo, error -> callback.onCallback(tokenInfo, error) }
    }

    fun registerPush(
        activity: Activity,
        configuration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        callback: GamebaseCallback?
    ) {
        pushAdapter.registerToken(activity, configuration, options) { error ->
            listeners.forEach { it.onPushRegister(initSettings, configuration, options, error) }
            // Runs only after every listener has been told, so the caller never sees the result
            // before the listeners do.
            callback?.onCallback(error)
        }
    }
}
