package com.pridalio.android.gamebase.language

import android.content.Context

/**
 * Loads the localized strings JSON named by target; null when it cannot be loaded.
 */
interface StringLoader {
    fun loadString(context: Context, target: String, warnLog: Boolean): String?
}
