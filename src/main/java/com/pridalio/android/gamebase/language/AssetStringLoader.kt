/*
 * Reads the asset named by target as one whole text and closes its stream afterwards.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Loads localized strings from an asset file, e.g. "Gamebase/localizedstring.json".
 */
class AssetStringLoader : BaseStringLoader() {
    override fun loadString(context: Context, target: String, warnLog: Boolean): String? {
        return try {
            context.assets.open(target).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            if (warnLog) {
                Logger.w("GamebaseStringLoader", "Could not load asset file '$target'.")
            }
            null
        }
    }
}
