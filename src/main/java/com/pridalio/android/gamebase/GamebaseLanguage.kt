/*
 * Loads localized string resources on a background thread, merges them into one shared container,
 * and resolves which language code lookups use. Sources are tried in order: a user asset file,
 * then a user file, then the source configured by defaultStringSourceInfoPair; the first user
 * source that succeeds ends the search. initialize clears the container before loading starts. The
 * display language is assigned only in the load callback, after merging, because its setter checks
 * what the container holds. Launching info can replace the default and device codes, and then may
 * redo an earlier display-language fallback.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.DeviceInfo
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.BaseStringLoader
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringContainer
import com.pridalio.android.gamebase.language.LocalizedStrings
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.properties.Delegates

/**
 * Receives launching data through the overridden onLaunchingInfoUpdate and keeps per-instance
 * language state; the container and loader are owned by each instance.
 */
internal class GamebaseLanguage : LaunchingInfoAdapter() {

    companion object {

        internal const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json"
        internal const val USER_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"
        internal const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"

        internal const val DEFAULT_LANGUAGE_CODE = "en"
    }

    /**
     * Starts as "en" and is replaced only by a non-empty value from launching info.
     */
    var defaultLanguageCodeFromLaunching = DEFAULT_LANGUAGE_CODE

    /**
     * Assigning a new pair immediately replaces gamebaseStringLoader. The observer does not fire
     * for the initial value, so initialize builds the loader itself.
     */
    var defaultStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
        Pair(GamebaseStringSourceType.FILE, DEFAULT_LOCALIZED_JSON_FILE_NAME)
    ) { _, _, newValue ->
        gamebaseStringLoader = StringLoaderFactory.createSourceFromPair(newValue)
    }

    /**
     * True only while displayLanguageCode holds a fallback instead of the requested code;
     * onLaunchingInfoUpdate reads it to retry with a newer device code.
     */
    private var needUpdateDisplayLanguageByLaunching = false

    var displayLanguageCode: String = DEFAULT_LANGUAGE_CODE
        /**
         * The flag is cleared first, so a successful assignment cancels any earlier fallback. A
         * code the container lacks falls back to the device code, then the launching default, then
         * "en". For example, requesting "fr" when the container has "ko" and "en" and the device
         * code is "ko" stores "ko" and sets the flag.
         */
        @Synchronized set(value) {
            needUpdateDisplayLanguageByLaunching = false
            if (gamebaseLocalizedStringContainer.hasLanguage(value)) {
                field = value
            } else {
                needUpdateDisplayLanguageByLaunching = true
                Logger.w(
                    "GamebaseLanguage",
                    "Set displayLanguageCode to '${defaultLanguageCodeFromLaunching}' by default setting." +
                        " Because Gamebase doesn't have languageCode($value)"
                )
                field = when {
                    gamebaseLocalizedStringContainer.hasLanguage(deviceLanguageCodeFromLaunching) -> {
                        Logger.w(
                            "GamebaseLanguage",
                            "Set it to deviceLanguageCode($deviceLanguageCodeFromLaunching) by default."
                        )
                        deviceLanguageCodeFromLaunching
                    }
                    gamebaseLocalizedStringContainer.hasLanguage(defaultLanguageCodeFromLaunching) -> {
                        Logger.w(
                            "GamebaseLanguage",
                            "Set it to defaultLanguageCode($defaultLanguageCodeFromLaunching) by default."
                        )
                        defaultLanguageCodeFromLaunching
                    }
                    else -> {
                        Logger.w(
                            "GamebaseLanguage",
                            "Set it to DEFAULT_LANGUAGE_CODE($DEFAULT_LANGUAGE_CODE)' by default."
                        )
                        // Reached even when the container lacks "en" as well, for example after
                        // every load failed.
                        DEFAULT_LANGUAGE_CODE
                    }
                }
            }
        }

    /**
     * Filled by the loading thread, emptied by clearPreviousData, and read by the getters and the
     * display-language setter.
     */
    private val gamebaseLocalizedStringContainer = LocalizedStringContainer()

    /**
     * Must be assigned, by initialize or by setting defaultStringSourceInfoPair, before step 3 of
     * loadResource reads it; lateinit throws if it is read unassigned.
     */
    private lateinit var gamebaseStringLoader: BaseStringLoader

    private var applicationContext: Context? = null

    /**
     * Seeded from the device itself and replaced by any non-blank device code from launching info.
     */
    var deviceLanguageCodeFromLaunching: String = DeviceInfo.getLanguage()

    /**
     * Gets the per-language values for the key, then tries the display code and the device code
     * (both lowercased with Locale.ROOT), the launching default as stored, and finally "en". If
     * none of them has a value, the key itself is reported and returned. For example, a display
     * code of "KO" matches the entry "ko".
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        // The key has no value for any of the candidate language codes.
        fun <T> warnAndReport(o: T): T {
            val message = "The key '$o' is not exist in localizedstring.json"

            reportInternal(
                "GamebaseLanguage.getLocalizedStringValue",
                message
            )
            // Returning the argument makes the missing key the visible result instead of null.
            return o
        }

        val value =
            gamebaseLocalizedStringContainer
                .getStringsFor(localizedStringKey)

        return (value[displayLanguageCode.lowercase(Locale.ROOT)]
            ?: value[deviceLanguageCodeFromLaunching.lowercase(Locale.ROOT)]
            ?: value[defaultLanguageCodeFromLaunching]
            ?: value[DEFAULT_LANGUAGE_CODE]) ?: warnAndReport(localizedStringKey)
    }

    /**
     * The default argument is evaluated at each call, so it follows the current display code.
     */
    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStrings {
        return gamebaseLocalizedStringContainer.getLocalizedStrings(languageCode)
    }

    /**
     * Runs on a new thread, and callback runs on that thread. Every exit path calls callback
     * exactly once, whether loading succeeded or not.
     */
    private fun loadResource(context: Context, callback: () -> Unit) {
        thread {
            /**
             * Save the original log level, change it temporarily while loading the string resources
             * and restore it after all jobs in this flow are done.
             */
            val originalLogLevel = Logger.getLogLevel()
            // Level 2 applies for the duration of loading and is restored on every path.
            Logger.setLogLevel(2)
            // Read back rather than assumed, so the later comparison can detect whether anything
            // else changed the level meanwhile.
            val changedLogLevel = Logger.getLogLevel()

            /**
             * 1. Check if user has a string resource file in the assets (Gamebase/localizedstring.json).
             * If user has string resource file, load and use it instead of the other resources.
             */
            var start = System.currentTimeMillis()
            val assetStringLoader =
                StringLoaderFactory.createSource(GamebaseStringSourceType.ASSET)
            val assetLoadingResult =
                assetStringLoader.loadResultFuture(
                    context,
                    USER_LOCALIZED_JSON_ASSET_PATH,
                    false
                )
            if (assetLoadingResult.isSuccess) {
                Logger.v("GamebaseLanguage", "Load user raw file : ${System.currentTimeMillis() - start}ms")
                Logger.d("GamebaseLanguage", "Loading GamebaseStrings via 'User Custom Resource(Raw)' Succeeded.")

                /**
                 * Restore original log level. but if log level is not changed during the flow, do not restore it.
                 */
                if (Logger.getLogLevel() == changedLogLevel) {
                    Logger.setLogLevel(originalLogLevel)
                }

                // Keeps gamebaseStringLoader pointing at the source that actually supplied the
                // strings.
                gamebaseStringLoader = assetStringLoader
                // Merges into the container that initialize just cleared, so only this source's
                // strings are present.
                gamebaseLocalizedStringContainer.mergeFrom(assetLoadingResult.container)
                callback()
                return@thread
            }
            Logger.v("GamebaseLanguage", "Checking user raw file : ${System.currentTimeMillis() - start}ms")

            /**
             * 2. Check if user has a string resource file (localizedstring.json).
             * If user has string resource file, load and use it instead of the other resources.
             */
            start = System.currentTimeMillis()
            val userStringLoader =
                StringLoaderFactory.createSource(GamebaseStringSourceType.FILE)
            val userLoadingResult =
                userStringLoader.loadResultFuture(
                    context,
                    USER_LOCALIZED_JSON_FILE_NAME,
                    false
                )
            if (userLoadingResult.isSuccess) {
                Logger.v("GamebaseLanguage", "Load user resource : ${System.currentTimeMillis() - start}ms")
                Logger.d("GamebaseLanguage", "Loading GamebaseStrings via 'User Custom Resource' Succeeded.")

                /**
                 * Restore original log level. but if log level is not changed during the flow, do not restore it.
                 */
                if (Logger.getLogLevel() == changedLogLevel) {
                    Logger.setLogLevel(originalLogLevel)
                }

                gamebaseStringLoader = userStringLoader
                gamebaseLocalizedStringContainer.mergeFrom(userLoadingResult.container)
                callback()
                return@thread
            }
            Logger.v("GamebaseLanguage", "Checking user resource : ${System.currentTimeMillis() - start}ms")

            /**
             * 3. If user has no string resource file,
             * load string resources from provided string resources.
             */
            start = System.currentTimeMillis()
            // Uses whatever loader defaultStringSourceInfoPair last produced, with the file name
            // from the same pair.
            val stringLoadingResult =
                gamebaseStringLoader.loadResultFuture(
                    context,
                    defaultStringSourceInfoPair.second,
                    true
                )
            if (stringLoadingResult.isSuccess) {
                Logger.d(
                    "GamebaseLanguage",
                    "Loading GamebaseStrings via ${defaultStringSourceInfoPair.first} " +
                        "Success."
                )
                gamebaseLocalizedStringContainer.mergeFrom(stringLoadingResult.container)
            } else {
                // On failure nothing is merged, so the container keeps what it held before. After
                // initialize that is empty, so the setter will settle on "en".
                Logger.w(
                    "GamebaseLanguage",
                    """
                    Loading GamebaseStrings via ${defaultStringSourceInfoPair.first}
                    Failed: ${stringLoadingResult.exception?.toString()}
                    """
                )
            }
            Logger.v("GamebaseLanguage", "Load default resource : ${System.currentTimeMillis() - start}ms")

            /**
             * Restore original log level. but if log level is not changed during the flow, do not restore it.
             */
            if (Logger.getLogLevel() == changedLogLevel) {
                Logger.setLogLevel(originalLogLevel)
            }

            // Called even after a failed default load, so the display language is always assigned.
            callback()
        }
    }

    fun clearPreviousData() {
        gamebaseLocalizedStringContainer.clear()
    }

    fun getLocalizedStringContainer(): LocalizedStringContainer {
        return gamebaseLocalizedStringContainer
    }

    /**
     * A call with only a context resolves to this overload rather than the defaulted one, and it
     * passes the launching default as the display code.
     */
    fun initialize(context: Context) {
        initialize(context, defaultLanguageCodeFromLaunching)
    }

    fun initialize(context: Context, displayLanguageCode: String = defaultLanguageCodeFromLaunching) {
        applicationContext = context
        gamebaseStringLoader = StringLoaderFactory.createSourceFromPair(
            defaultStringSourceInfoPair
        )

        // Until the worker thread merges new strings, lookups see an empty container.
        clearPreviousData()
        loadResource(context) {
            // Assigned only after merging, because the setter keeps a code only if the container
            // already has it.
            this@GamebaseLanguage.displayLanguageCode = displayLanguageCode
        }
    }

    /**
     * Shares the instance monitor with the displayLanguageCode setter. The lock is reentrant, so
     * the assignment below can take it again.
     */
    @Synchronized
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // 1. default language code
        if (launchingInfo.defaultLanguageCodeFromLaunching.isNullOrEmpty()) {
            Logger.w(
                "GamebaseLanguage",
                "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty)."
            )
            reportInternal(
                "GamebaseLanguage.onLaunchingInfoUpdate",
                "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty)."
            )
        } else {
            Logger.v(
                "GamebaseLanguage",
                "Default language code is updated to " +
                    "'${launchingInfo.defaultLanguageCodeFromLaunching}' " +
                    "from '$defaultLanguageCodeFromLaunching'."
            )
            defaultLanguageCodeFromLaunching = launchingInfo.defaultLanguageCodeFromLaunching
        }

        // 2. device language code
        if (launchingInfo.deviceLanguageCodeFromLaunching.isNullOrBlank()) {
            Logger.w(
                "GamebaseLanguage",
                "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty)."
            )
            reportInternal(
                "GamebaseLanguage.onLaunchingInfoUpdate",
                "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty)."
            )
        } else {
            Logger.v(
                "GamebaseLanguage",
                "Device language code is updated to " +
                    "'${launchingInfo.deviceLanguageCodeFromLaunching}' " +
                    "from '$deviceLanguageCodeFromLaunching'."
            )
            deviceLanguageCodeFromLaunching = launchingInfo.deviceLanguageCodeFromLaunching
        }

        // If the display language code was set by the fallback, try again with the updated device language code.
        if (needUpdateDisplayLanguageByLaunching) {
            if (gamebaseLocalizedStringContainer.hasLanguage(deviceLanguageCodeFromLaunching)) {
                Logger.v(
                    "GamebaseLanguage",
                    "Display language code is updated to " +
                        "'$deviceLanguageCodeFromLaunching' " +
                        "from '$displayLanguageCode'."
                )

                displayLanguageCode = deviceLanguageCodeFromLaunching
            } else {
                Logger.v(
                    "GamebaseLanguage",
                    "Display language code is not updated to " +
                        "'$deviceLanguageCodeFromLaunching' " +
                        "because Gamebase doesn't have languageCode($deviceLanguageCodeFromLaunching)."
                )
            }
        }
    }
}
