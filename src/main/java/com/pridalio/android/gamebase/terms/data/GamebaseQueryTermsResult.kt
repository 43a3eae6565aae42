/*
 * Holds one queried terms document, with its sequence, version, country type and content details,
 * and builds it from JSON through ValueObject.fromJson.
 */
package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseQueryTermsResult(
    val termsSeq: Int, val termsVersion: String, val termsCountryType: String,
    val contents: List<GamebaseTermsContentDetail>
) : ValueObject() {
    companion object {
        @JvmStatic
        fun from(jsonString: String?): GamebaseQueryTermsResult? {
            // Null, empty or unparsable JSON all give null instead of an exception, so callers
            // must check the result.
            return if (jsonString == null || jsonString.isEmpty()) {
                null
            } else try {
                ValueObject.fromJson(
                    jsonString,
                    GamebaseQueryTermsResult::class.java)
            } catch (ignore: Exception) {
                null
            }
        }
    }

    override fun toString(): String {
        return toJsonString() ?: "null"
    }
}
