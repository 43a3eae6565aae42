package com.pridalio.android.gamebase.base.localization

/**
 * The localized strings of every loaded language, by lower-case language code.
 */
interface BaseLocalizedStringContainer {
    val all: Map<String, BaseLocalizedStrings>

    fun getLanguageCodes(): List<String>

    fun getStringsFor(localizedStringKey: String): Map<String, String>

    fun getLocalizedStrings(languageCode: String): BaseLocalizedStrings

    fun getOrCreateLocalizedStrings(languageCode: String): BaseLocalizedStrings
}
