/*
 * Bundles a terms sequence, a version and a list of GamebaseTermsContent agreement entries.
 * Callers get a Builder from newBuilder, may change its fields, then call build.
 */
package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseUpdateTermsConfiguration(
    val termsSeq: Int,
    val termsVersion: String,
    val contents: List<GamebaseTermsContent>
) : ValueObject() {
    override fun toString(): String {
        return toJsonString() ?: "null"
    }

    companion object {
        @JvmStatic
        fun newBuilder(
            termsSeq: Int,
            termsVersion: String,
            contents: List<GamebaseTermsContent>
        ): Builder {
            return Builder(termsSeq, termsVersion, contents)
        }
    }

    /**
     * All three values are required up front and stay editable until build passes their current
     * values into a new configuration.
     */
    class Builder(var termsSeq: Int, var termsVersion: String,
                  var contents: List<GamebaseTermsContent>) {

        fun build(): GamebaseUpdateTermsConfiguration {
            return GamebaseUpdateTermsConfiguration(termsSeq, termsVersion, contents)
        }
    }
}
