/*
 * Builds customer-service contact URLs. validateContactParams uses the csType string and the user
 * credentials to decide whether a contact request may go ahead. buildContactParams collects
 * URL-encoded device and app values for the GAMEBASE type, joinQueryParams turns such a map into
 * an "&key=value" string, and appendQuery attaches that string to a base URL with "?" or "&". Both
 * buildContactParams and validateContactParams map csType through parseContactUrlType, so an
 * unknown or empty type yields no parameters and fails validation.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.contact.ContactUrlType
import java.net.URI
import java.net.URLEncoder

internal const val CHARSET = "utf-8"

/**
 * Encodes with form-encoding rules in UTF-8, so "Pixel 7" becomes "Pixel+7" and "/" becomes "%2F".
 */
internal fun String.urlEncode(): String {
    return URLEncoder.encode(this, CHARSET)
}

/**
 * URL에 쿼리 파라미터를 붙인다
 */
internal fun String.appendQuery(query: String?): String {
    // A leading "&" is dropped so the output of joinQueryParams can be passed in directly, and a
    // null or empty query returns the URL unchanged.
    val sanitized = when {
        query.isNullOrEmpty() -> ""
        query.startsWith("&") -> query.substring(1)
        else -> query
    }

    // URI parsing detects a real query part, and a string that is not a valid URI (for example one
    // containing a space) falls back to looking for any "?". For example, "/path?x=1" with "&y=2"
    // gives "/path?x=1&y=2", while "/path" gives "/path?y=2".
    val hasExistingQuery = try {
        val existingQuery = URI(this).query
        !existingQuery.isNullOrEmpty()
    } catch (e: Exception) {
        this.contains("?")
    }

    return if (sanitized.isEmpty()) {
        this
    } else if (hasExistingQuery) {
        "$this&$sanitized"
    } else {
        "$this?$sanitized"
    }
}

/**
 * 키/밸류 쌍 문자열 묶기
 */
internal fun Map<String, String>?.joinQueryParams(): String {
    return if (this.isNullOrEmpty()) {
        ""
    } else {
        // Every pair gets its own leading "&", so {a=1, b=2} yields "&a=1&b=2", in the map's
        // iteration order; keys and values are joined as given, with no encoding here.
        this
            .map { "&${it.key}=${it.value}" }
            .reduce { acc, str -> acc + str }
    }
}

/**
 * 고객센터 URL 쿼리 파라미터 생성
 * - GAMEBASE 타입의 파라미터 목록: storeCode, clientVersion, sdkVersion, deviceModel,
 *   osVersion, deviceCountryCode, usimCountryCode, osCode, extraData
 */
internal fun buildContactParams(
    csType: String?,
    gamebaseSystemInfo: GamebaseSystemInfo,
    configuration: ContactConfiguration? = null
): HashMap<String, String> = hashMapOf<String, String>().apply {
    // Only the GAMEBASE type gets parameters, so every other type, including NONE and NOT_DEFINED,
    // returns an empty map; storeCode is added only when it is non-null.
    when (parseContactUrlType(csType)) {
        ContactUrlType.GAMEBASE -> {
            gamebaseSystemInfo.storeCode?.let { put("storeCode", it.urlEncode()) }
            put("clientVersion", gamebaseSystemInfo.appVersion.toString().urlEncode())
            put("sdkVersion", gamebaseSystemInfo.sdkVersion.urlEncode())
            put("deviceModel", gamebaseSystemInfo.deviceModel.urlEncode())
            put("osVersion", gamebaseSystemInfo.osVersion.urlEncode())
            put("deviceCountryCode", gamebaseSystemInfo.countryCodeOfDevice.urlEncode())
            put("usimCountryCode", gamebaseSystemInfo.countryCodeOfUSIM.urlEncode())

            // osCode is read from the shared GamebaseSystemInfo instance rather than from the
            // gamebaseSystemInfo argument.
            val osCode = GamebaseSystemInfo.getInstance().osCodeForGamebaseServer
            put("osCode", osCode.urlEncode())

            // extraData is sent as one URL-encoded JSON string and is left out when null or empty.
            val extraData = configuration?.extraData
            if (!extraData.isNullOrEmpty()) {
                val contactExtraDataJson = JsonUtil.toJson(configuration!!.extraData)
                put("extraData", contactExtraDataJson.urlEncode())
            }
        }
        else -> {
            // GAMEBASE 외의 타입은 추가 파라미터 없음
        }
    }
}

/**
 * 고객센터 시작 공통 체크 — 파라미터 null 검사 및 CsType 검증
 */
internal fun validateContactParams(
    csType: String?,
    userId: String?,
    accessToken: String?
): Pair<Boolean, GamebaseException?> {
    // GAMEBASE and TOAST pass only when both userId and accessToken are non-empty, CUSTOM never
    // passes, and an unknown or missing type is logged and reported. The second element is null on
    // every branch.
    val hasRequiredParams = !userId.isNullOrEmpty() && !accessToken.isNullOrEmpty()
    return when (parseContactUrlType(csType)) {
        ContactUrlType.GAMEBASE ->
            Pair(hasRequiredParams, null)

        ContactUrlType.TOAST ->
            Pair(hasRequiredParams, null)

        ContactUrlType.CUSTOM ->
            Pair(false, null)

        else -> {
            val message = "Invalid csType : \"$csType\""
            Logger.w("GamebaseContact", message)
            reportInternal("GamebaseContact.requestContactURL", message)
            Pair(false, null)
        }
    }
}

/**
 * CsType → ContactUrlType 파싱
 */
private fun parseContactUrlType(csType: String?): ContactUrlType {
    // Matching uses enum valueOf and is exact and case-sensitive: null or "" gives NONE,
    // "GAMEBASE" gives GAMEBASE, and "gamebase" gives NOT_DEFINED.
    return if (csType.isNullOrEmpty()) {
        ContactUrlType.NONE
    } else {
        try {
            ContactUrlType.valueOf(csType)
        } catch (e: IllegalArgumentException) {
            ContactUrlType.NOT_DEFINED
        }
    }
}
