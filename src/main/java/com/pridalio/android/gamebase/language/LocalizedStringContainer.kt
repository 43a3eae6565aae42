/*
 * Keeps localized strings in a map keyed by lower-cased language code, with a LocalizedStrings
 * object for each code. Entries come in through putLocalizedStrings, putLanguage, putAllLanguages,
 * mergeFrom or loadFromJson. loadFromJson parses a JSON object that maps each language to a map of
 * keys and strings. A later put replaces any earlier entry for the same code. Lookups lower-case
 * the requested code as well, so "EN" and "en" reach the same entry.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.localization.BaseLocalizedStringContainer
import com.pridalio.android.gamebase.base.log.Logger

class LocalizedStringContainer : BaseLocalizedStringContainer {
    /**
     * Every key is lower-case, because every writer lower-cases the code before storing it.
     */
    private val entries = mutableMapOf<String, LocalizedStrings>()

    /**
     * Returns the backing map itself rather than a copy, so later puts show through to anyone
     * holding it.
     */
    override val all: Map<String, LocalizedStrings>
        get() = entries

    fun mergeFrom(gamebaseLocalizedStringContainer: LocalizedStringContainer) {
        // Entries from the other container overwrite entries here with the same code, and the
        // other container keeps its own entries.
        entries.putAll(gamebaseLocalizedStringContainer.entries)
    }

    fun putLocalizedStrings(gamebaseLocalizedStrings: LocalizedStrings) {
        putLanguage(gamebaseLocalizedStrings.languageCode.lowercase(), gamebaseLocalizedStrings.strings)
    }

    fun putLanguage(languageCode: String, localizedStringsMap: Map<String, String>) {
        val languageCodeLower = languageCode.lowercase()
        // The new map replaces the old one rather than merging with it, so keys that only the
        // earlier map had for this code are lost.
        entries[languageCodeLower] = LocalizedStrings(languageCode.lowercase(), localizedStringsMap)
    }

    fun putAllLanguages(localizedStringsMap: Map<String, Map<String, String>>) {
        localizedStringsMap.forEach { (languageCode, localizedStringMap) ->
            val languageCodeLower = languageCode.lowercase()
            // Codes in one input map that differ only by case, such as "EN" and "en", end up in
            // one entry, and the later one in iteration order wins.
            entries[languageCodeLower] =
                LocalizedStrings(languageCode.lowercase(), localizedStringMap)
        }
    }

    override fun getLanguageCodes(): List<String> = all.keys.toList()

    // Per language code, the string for the key, leaving out languages that only have the default value.
    override fun getStringsFor(localizedStringKey: String): Map<String, String> {
        val simplifiedLocalizedStrings = mutableMapOf<String, String>()
        // Example: if "en" maps "title" to "Play" and "ko" lacks "title", then "ko" yields "-" and
        // is dropped, giving {en=Play}. A stored value that equals "-" is dropped in the same way.
        all.forEach { (languageCode, localizedStrings) ->
            if (localizedStrings.getString(localizedStringKey) != localizedStrings.defaultValue) {
                simplifiedLocalizedStrings[languageCode] =
                    localizedStrings.getString(localizedStringKey)
            }
        }
        return simplifiedLocalizedStrings
    }

    fun clear() {
        entries.clear()
    }

    override fun getLocalizedStrings(languageCode: String): LocalizedStrings =
        getOrCreateLocalizedStrings(languageCode.lowercase())

    // Unknown languages get an empty, unstored entry.
    override fun getOrCreateLocalizedStrings(languageCode: String): LocalizedStrings =
        entries[languageCode.lowercase()]
            ?: LocalizedStrings(languageCode.lowercase(), mutableMapOf())

    fun hasLanguage(languageCode: String): Boolean {
        val languageCodeLower = languageCode.lowercase()
        val hasLang = entries[languageCodeLower] != null
        return hasLang
    }

    fun loadFromJson(localizedRawStrings: String) {
        // A parse or cast failure is logged and replaced with an empty map, so a bad or missing
        // resource adds nothing.
        val localizedStringsMap: Map<String, Map<String, String>> = try {
            JsonUtil.fromJson(localizedRawStrings, MutableMap::class.java) as MutableMap<String, MutableMap<String, String>>
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "Could not load resource file. This file does not exist or has invalid format."
            )
            mutableMapOf()
        }
        // Adds to the current entries instead of replacing them; call clear first to start a fresh
        // load.
        putAllLanguages(localizedStringsMap)
    }

    companion object {
        private const val TAG = "GamebaseLocalizedStringContainer"
    }
}
