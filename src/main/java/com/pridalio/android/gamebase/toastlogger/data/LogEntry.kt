package com.pridalio.android.gamebase.toastlogger.data

import org.json.JSONObject

/**
 * One log of Gamebase.Logger as the logger holds it (type, level, message, time, user fields).
 * Printed as JSON.
 */
class LogEntry(val fields: Map<String, Any?>) {
    override fun toString(): String = JSONObject(fields).toString()
}
