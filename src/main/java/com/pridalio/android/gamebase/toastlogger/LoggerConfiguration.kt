package com.pridalio.android.gamebase.toastlogger

import com.pridalio.android.gamebase.base.ValueObject
import kotlin.jvm.JvmStatic

/**
 * Contains Gamebase ToastLogger configuration information.
 *
 * @param appKey
 * Project app key.
 *
 * @param enableCrashReporter
 * Set `true` to enable crash reporter.
 */
class LoggerConfiguration private constructor(
    val appKey: String,
    val enableCrashReporter: Boolean,
    val zoneType: String
) : ValueObject() {
    /**
     * Builder class for [LoggerConfiguration].
     *
     * @param appKey
     * Project app key.
     *
     * @param enableCrashReporter
     * Set `true` to enable crash reporter.
     */
    data class Builder(private val appKey: String, private val enableCrashReporter: Boolean) {
        /**
         * Zone defaults to "real". The bridge uppercases it with Locale.ROOT before conversion, so
         * "real" and "REAL" resolve alike.
         */
        private var zoneType: String = "real"

        /**
         * This constructor is outside the data class primary constructor, so zoneType takes no
         * part in Builder's equals, hashCode, toString or copy.
         */
        internal constructor(appKey: String, enableCrashReporter: Boolean, zoneType: String) : this(appKey, enableCrashReporter) {
            this.zoneType = zoneType
        }

        fun setZoneType(zoneType: String): Builder {
            // This mutates this builder in place and returns it for chaining.
            this.zoneType = zoneType; return this
        }
        /**
         * Creates [LoggerConfiguration].
         *
         * @return [LoggerConfiguration]
         */
        fun build(): LoggerConfiguration {
            return LoggerConfiguration(appKey, enableCrashReporter, zoneType)
        }
    }

    companion object {
        /**
         * Creates [LoggerConfiguration.Builder].
         *
         * @param appKey
         * Project app key.
         *
         * @param enableCrashReporter
         * Set `true` to enable crash reporter.
         *
         * @return [LoggerConfiguration.Builder]
         */
        @JvmStatic
        @JvmOverloads
        fun newBuilder(appKey: String, enableCrashReporter: Boolean = true): Builder {
            // Crash reporting defaults to true, and @JvmOverloads gives Java callers a
            // one-argument overload.
            return Builder(appKey, enableCrashReporter)
        }
    }
}
