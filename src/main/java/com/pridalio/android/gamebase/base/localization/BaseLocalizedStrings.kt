package com.pridalio.android.gamebase.base.localization

/**
 * The localized strings of one language.
 */
interface BaseLocalizedStrings {
    fun getString(localizedStringKey: String): String

    fun getKeys(): List<String>
}
