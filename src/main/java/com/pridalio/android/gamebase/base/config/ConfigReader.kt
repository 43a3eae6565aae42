package com.pridalio.android.gamebase.base.config

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/**
 * A setting to read by its key; reading gives a [StringValue] holding the value, or [Missing].
 */
sealed class ConfigValue(val key: String) {
    class StringValue(key: String, val value: String = "") : ConfigValue(key)

    class Missing(key: String) : ConfigValue(key)
}

/**
 * Reads the app's settings by key. A missing key gives the default together with an error.
 */
abstract class SettingsReader {
    protected abstract fun lookup(context: Context, key: String): Any?

    /**
     * A Boolean default reads the value as a Boolean ("true" or true), any other as text.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(context: Context, key: String, default: T, warnIfMissing: Boolean): Pair<T, GamebaseException?> {
        val raw = try {
            lookup(context, key)
        } catch (e: Exception) {
            null
        }
        if (raw == null) {
            if (warnIfMissing) {
                Logger.w("ConfigReader", "'$key' is not defined.")
            }
            return Pair(default, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "'$key' is not defined."))
        }
        val value = if (default is Boolean) raw.toString().toBoolean() else raw.toString()
        return Pair(value as T, null)
    }

    fun read(context: Context, value: ConfigValue, warnIfMissing: Boolean): ConfigValue {
        val text = read(context, value.key, null as String?, warnIfMissing).first
        return if (text == null) ConfigValue.Missing(value.key) else ConfigValue.StringValue(value.key, text)
    }

    private companion object {
        const val DOMAIN = "com.pridalio.android.gamebase.base.config.ConfigReader"
    }
}

/**
 * Reads a setting from the application's meta-data in the manifest.
 */
object ConfigReader : SettingsReader() {
    override fun lookup(context: Context, key: String): Any? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.get(key)
}

/**
 * Reads a setting from the string resource of the same name, for an app whose manifest has none.
 */
object FallbackConfigReader : SettingsReader() {
    override fun lookup(context: Context, key: String): Any? {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }
}
