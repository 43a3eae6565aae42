/*
 * Wraps one language's map of keys to strings. A missing key yields defaultValue, which is "-"
 * unless the constructor gets another value, and only code in the same module can construct it.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.localization.BaseLocalizedStrings

class LocalizedStrings internal constructor(
    languageCode: String,
    localizedStringsMap: Map<String, String>,
    defaultLocalizedStringValue: String = "-"
) : BaseLocalizedStrings {
    val languageCode: String = languageCode
    val strings: Map<String, String> = localizedStringsMap

    val defaultValue = defaultLocalizedStringValue

    override fun getString(localizedStringKey: String) =
        strings[localizedStringKey] ?: this.defaultValue

    override fun getKeys(): List<String> {
        return strings.keys.toList()
    }
}
