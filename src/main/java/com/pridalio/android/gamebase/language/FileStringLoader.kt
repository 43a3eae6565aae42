/*
 * Reads an Android raw resource as text. The target name loses its extension and is resolved to a
 * raw resource id in the app's own package. The whole stream is read into a String. If any step
 * throws, it returns null instead, and logs a warning only when warnLog is true.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import android.content.res.Resources
import com.pridalio.android.gamebase.base.log.Logger
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Loads localized strings from a raw resource file.
 */
class FileStringLoader : BaseStringLoader() {
    override fun loadString(context: Context, target: String, warnLog: Boolean): String? {
        var resultString: String? = null
        var target = target
        // Only the last dot is cut, so "strings.json" becomes "strings" and "a.b.txt" becomes
        // "a.b", because raw resources are looked up by name without an extension.
        val lastDotIndex = target.lastIndexOf(".")
        if (lastDotIndex >= 0) {
            target = target.substring(0, target.lastIndexOf("."))
        }
        try {
            val resources: Resources = context.resources
            // getIdentifier returns 0 when no raw resource has that name, so openRawResource
            // throws and the catch below turns it into a null result.
            val inputStream: InputStream =
                resources.openRawResource(
                    resources.getIdentifier(
                        target,
                        "raw",
                        context.packageName
                    )
                )

            resultString = BufferedReader(InputStreamReader(inputStream)).readText()
            inputStream.close()
        } catch (e: Exception) {
            if (warnLog) {
                Logger.w(
                    GAMEBASE_STRING_LOADER,
                    "Could not load resource file. This file does not exist or has invalid format."
                )
            }
        }
        return resultString
    }

    companion object {
        private const val GAMEBASE_STRING_LOADER = "GamebaseStringLoader"
    }
}
