package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads localized strings from a URL with an HTTP GET; any answer but a 2xx gives null.
 */
class NetworkStringLoader : BaseStringLoader() {
    override fun loadString(context: Context, target: String, warnLog: Boolean): String? {
        return try {
            OkHttpClient().newCall(Request.Builder().url(target).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            null
        }.also {
            if (it == null && warnLog) {
                Logger.w("GamebaseStringLoader", "Could not load strings from '$target'.")
            }
        }
    }
}
