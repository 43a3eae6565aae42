/*
 * Supplies a shared error for a null web socket response and a URL decoder that returns null for
 * null input and otherwise decodes it as UTF-8.
 */
@file:JvmName("TermsResponseUtils")

package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * As a top-level value, one instance is created and reused by every caller.
 */
val nullResponseError: GamebaseException = GamebaseError.newErrorWithAppendMessage(
    "com.pridalio.android.gamebase.terms.GamebaseTerms",
    6999,
    "webSocket response is null")

@Throws(UnsupportedEncodingException::class)
fun decodeUrl(url: String?): String? {
    return decodeNullableUrl(url)
}

@Throws(UnsupportedEncodingException::class)
private fun decodeNullableUrl(url: String?): String? {
    return url?.let {
        URLDecoder.decode(it, "utf-8");
    }
}
