/*
 * Converts between the push library's types and Gamebase's types. Messages and actions are first
 * built as JSONObjects and then parsed by the Gamebase from(...) factories. Token info and
 * agreement flags are copied field by field. Notification options convert in both directions:
 * toGamebaseOptions turns resource IDs into resource names, and toToastOptions resolves those
 * names back into IDs, so options can be stored by name and used again later.
 */
package com.pridalio.android.gamebase.push

import android.content.Context

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAgreement
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.event.data.PushAction
import com.pridalio.android.gamebase.event.data.PushMessage
import com.pridalio.android.push.ToastPushAgreement
import com.pridalio.android.push.TokenInfo
import com.pridalio.android.push.listener.PushAction as ToastPushAction
import com.pridalio.android.push.message.ToastPushMessage
import com.pridalio.android.push.notification.ToastNotification
import com.pridalio.android.push.notification.ToastNotificationOptions

import org.json.JSONObject

/**
 * Returns 0 on any failure, including a null name, because the !! throws inside the try. Callers
 * treat 0 as "not found".
 */
private fun findResourceId(resourceName: String?, context: Context, type: String): Int {
    return try {
        Utility.getResourceId(context, resourceName!!, type)
    } catch (e: Exception) {
        0
    }
}

private fun getResourceName(id: Int, context: Context): String? {
    return Utility.getResourceName(context, id)
}

fun toGamebaseAction(pushAction: ToastPushAction): PushAction? {
    val object4Json = JSONObject()
    object4Json.put("actionType", pushAction.actionType.toString())
    // The converted message is re-parsed from its toString() output. That string must be a JSON
    // object, or the JSONObject constructor throws.
    val message = toGamebaseMessage(pushAction.message)
    message?.let {
        object4Json.put("message", JSONObject(message.toString()))
    }
    // The userText key is omitted when there is no user text.
    pushAction.userText?.let {
        object4Json.put("userText", it)
    }
    return PushAction.from(object4Json.toString())
}

fun toGamebaseMessage(
    message: ToastPushMessage,
    extraField: Map<String, Any> = hashMapOf()
): PushMessage? {
    // On duplicate keys the extraField value wins. For example, an "isForeground" entry already in
    // the message extras is replaced by the listener's flag.
    val params = message.extras + extraField
    val jsonObject = JSONObject()
    jsonObject.put("id", message.messageId)
    message.title?.let {
        jsonObject.put("title", it)
    }
    message.body?.let {
        jsonObject.put("body", it)
    }
    // Extras are stored as a JSON-encoded string, not as a nested JSON object.
    jsonObject.put("extras", JsonUtil.toJSONString(params))
    return PushMessage.from(jsonObject.toString())
}

fun toGamebaseTokenInfo(tokenInfo: TokenInfo): GamebasePushTokenInfo {
    val pushType = tokenInfo.pushType
    val token = tokenInfo.token
    val userId = tokenInfo.userId
    val country = tokenInfo.country
    val timeZone = tokenInfo.timeZone
    // The activation time is passed on as the toString() text of the library's date value.
    val activatedAt = tokenInfo.activatedDateTime.toString()
    val language = tokenInfo.language
    val agreement = tokenInfo.agreement
    val gamebaseAgreement = toGamebaseAgreement(agreement)
    return GamebasePushTokenInfo(
        pushType,
        token,
        userId,
        country,
        timeZone,
        activatedAt,
        language,
        gamebaseAgreement
    )
}

fun toGamebaseAgreement(agreement: ToastPushAgreement): GamebasePushAgreement {
    return GamebasePushAgreement(
        agreement.allowNotifications(),
        agreement.allowAdvertisements(),
        agreement.allowNightAdvertisements()
    )
}


fun toGamebaseOptions(toastOptions: ToastNotificationOptions, context: Context): GamebaseNotificationOptions {
    val builder = GamebaseNotificationOptions.newBuilder()
        .enableForeground(toastOptions.isForegroundEnabled)
        .enableBadge(toastOptions.isBadgeEnabled)
        .setPriority(toastOptions.priority)

    // A small icon ID with no resource name is skipped, so the built options keep the builder's
    // default icon.
    val smallIconName = getResourceName(toastOptions.smallIcon, context)
    smallIconName?.let { builder.setSmallIconName(it) }

    toastOptions.sound?.let {
        it.path?.let { path ->
            val soundId = path.replace("/", "").toInt()
            getResourceName(soundId, context)?.let { soundFileName ->
                builder.setSoundFileName(soundFileName)
            }
        }
    }

    return builder.build()
}

fun toToastOptions(gamebaseOptions: GamebaseNotificationOptions, context: Context): ToastNotificationOptions {
    // Starting from the current defaults keeps every field that the Gamebase options do not carry.
    val defaultOptions = ToastNotification.getDefaultOptions(context) ?: ToastNotificationOptions.newDefaultOptions()

    val builder = defaultOptions.buildUpon()
        .enableForeground(gamebaseOptions.isForegroundEnabled)
        .enableBadge(gamebaseOptions.isBadgeEnabled)
        .setPriority(gamebaseOptions.priority)

    // The icon is set only when a name is present and resolves to a drawable; otherwise the
    // default's icon is kept.
    if (!gamebaseOptions.smallIconName.isNullOrEmpty()) {
        // Notification 아이콘은 Drawable 디렉토리에 정의되어야 함.
        val id = findResourceId(gamebaseOptions.smallIconName, context, "drawable")

        if (id != 0) {
            builder.setSmallIcon(id)
        }
    }

    if (!gamebaseOptions.soundFileName.isNullOrEmpty()) {
        // Sound names are looked up as raw resources, and they are applied only when the lookup
        // finds one.
        val id = findResourceId(gamebaseOptions.soundFileName, context, "raw")

        if (id != 0) {
            builder.setSound(context, id)
        }
    }

    return builder.build()
}
