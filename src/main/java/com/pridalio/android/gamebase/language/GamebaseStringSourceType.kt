package com.pridalio.android.gamebase.language

/**
 * Where a string loader reads from: a raw resource (FILE), an asset (ASSET), a URL (NETWORK), or
 * the JSON text itself (RAW).
 */
enum class GamebaseStringSourceType {
    FILE,
    ASSET,
    NETWORK,
    RAW
}
