/*
 * Serves as a startup hook for push handling: it stores no data, and every query, insert, update,
 * delete and getType call returns null or 0. Its work happens in onCreate, which the platform
 * calls when it creates the provider. onCreate registers three listeners that turn a received
 * message, a notification click and an action click into Gamebase objects with the converter
 * functions, then send them to all event handlers. Finally it applies any notification options
 * saved in encrypted preferences as the default notification options.
 */
package com.pridalio.android.gamebase.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.push.ToastPush
import com.pridalio.android.push.notification.ToastNotification

/**
 * 푸시를 초기화 하는 Provider.
 */
class GamebasePushInitProvider : ContentProvider() {

    /**
     * 푸시 메시지의 기본 설정을 등록한다.
     * @see ToastNotificationOptions
     */
    private fun setNotificationOptions() {
        // The context is null until the provider is attached, so nothing is applied in that case.
        if (context == null) return

        val stringOptions = PreferencesUtil.getEncryptedString("gamebase.push.notification.options", null)
        // If no options were saved, or the saved string is empty, the current default options are
        // left unchanged.
        if (stringOptions.isNullOrEmpty()) return
        val gamebaseOptions = GamebaseNotificationOptions.from(stringOptions)
        // toToastOptions layers the saved values over the current defaults, so an icon or sound
        // that cannot be resolved keeps its previous value.
        val toastOptions = toToastOptions(gamebaseOptions, context!!)
        ToastNotification.setDefaultOptions(context!!, toastOptions)
    }

    override fun onCreate(): Boolean {
        ToastPush.setOnReceiveMessageListener { message, inForeground ->
            val pushMessage = toGamebaseMessage(message, hashMapOf<String, Any>() + ("isForeground" to inForeground))
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage("pushReceivedMessage", pushMessage?.toJsonString())
            )
        }

        ToastNotification.setOnClickListener { message ->
            val pushMessage = toGamebaseMessage(message)
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage("pushClickMessage", pushMessage?.toJsonString())
            )
        }

        ToastNotification.setOnActionListener { pushAction ->
            val action = toGamebaseAction(pushAction)
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage("pushClickAction", action?.toJsonString())
            )
        }

        // Runs after the listeners are registered, and only once, when the provider is created.
        setNotificationOptions()
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }
}
