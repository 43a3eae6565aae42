package com.pridalio.android.gamebase.contact

/**
 * The customer service type set on the console (launching csType), read with valueOf. NONE stands
 * for no type and NOT_DEFINED for a type this SDK does not know.
 */
enum class ContactUrlType {
    GAMEBASE,
    TOAST,
    CUSTOM,
    NONE,
    NOT_DEFINED
}
