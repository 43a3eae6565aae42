/*
 * Resolves the logger's app key, crash-reporter flag and service zone from app configuration. Each
 * value is first read with ConfigReader, and if that read fails it is read again with
 * FallbackConfigReader. The public getters only delegate to private readers and keep no state, so
 * they can be called in any order.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.config.ConfigReader
import com.pridalio.android.gamebase.base.config.ConfigValue
import com.pridalio.android.gamebase.base.config.FallbackConfigReader

internal object ConfigResolver {

    @JvmStatic
    fun getAppKey(context: Context): Pair<String?, GamebaseException?> {
        return readAppKey(context)
    }

    @JvmStatic
    fun getEnableCrashReporter(context: Context): Boolean {
        return readEnableCrashReporter(context)
    }

    @JvmStatic
    fun getServiceZone(context: Context): ServiceZone {
        return readServiceZone(context)
    }

    private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
        val read = ConfigReader.read(context, "gamebase_toast_logger_app_key", null, false)
        if (!Gamebase.isSuccess(read.second)) {
            // The fallback result is returned unchecked, so a failed fallback hands its error and
            // a possibly null key to the caller.
            return FallbackConfigReader.read(context, "gamebase_toast_logger_app_key", null, false)
        }
        return read
    }

    private fun readEnableCrashReporter(context: Context): Boolean {
        val read = ConfigReader.read(context, "gamebase_toast_logger_enable_crash_reporter", true, false)
        if (Gamebase.isSuccess(read.second)) {
            return read.first
        }
        // The fallback's error is ignored here, so its value, or the default true, is returned
        // either way.
        return FallbackConfigReader.read(context, "gamebase_toast_logger_enable_crash_reporter", true, false).first
    }

    private fun readServiceZone(context: Context): ServiceZone {
        var read: ConfigValue = ConfigReader.read(context, ConfigValue.StringValue("gamebase_toast_logger_service_zone"), false)
        // Any result that is not a StringValue counts as missing and triggers the fallback read.
        if (read !is ConfigValue.StringValue) {
            read = FallbackConfigReader.read(context, ConfigValue.StringValue("gamebase_toast_logger_service_zone"), false)
        }

        val serviceZone: ServiceZone
        if (read is ConfigValue.StringValue) {
            try {
                serviceZone = ServiceZone.toServiceZone(read.value, ServiceZone.REAL)
            } catch (e: Exception) {
                Logger.v("GamebaseToastLogger", "Fail to convert " + read.value + " to ServiceZone : " + e.message)
                return ServiceZone.REAL
            }
        } else {
            Logger.v("GamebaseToastLogger", "The define of the service zone is not exist. 'gamebase_toast_logger_service_zone'. Set 'ServiceZone = REAL' by default.")
            serviceZone = ServiceZone.REAL
        }

        return serviceZone
    }
}
