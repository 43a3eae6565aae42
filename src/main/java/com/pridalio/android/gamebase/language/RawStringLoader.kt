package com.pridalio.android.gamebase.language

import android.content.Context

/**
 * The target is the localized strings JSON itself, so it is returned as it is.
 */
class RawStringLoader private constructor() : BaseStringLoader() {
    override fun loadString(context: Context, target: String, warnLog: Boolean): String? = target

    companion object {
        val instance = RawStringLoader()
    }
}
