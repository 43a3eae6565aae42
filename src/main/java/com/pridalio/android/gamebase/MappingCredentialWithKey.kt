/*
 * Last credential stage: merges the forcing key and the user fields into one string field map and
 * passes it to reportWithCredential, whose returned function takes the remaining report arguments.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

class MappingCredentialWithKey(private val forcingMappingKey: String?, private val gbException: GamebaseException?) : (Map<String, Any?>?) -> ((String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit)))) {
    override fun invoke(userFields: Map<String, Any?>?): (String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit))) {
        // A null key becomes the text "null"; a user field named GBForcingMappingKey, merged
        // afterwards, overwrites it.
        val fieldMap = customFieldsOf("GBForcingMappingKey" to forcingMappingKey.toString())
        // User field values are added as strings.
        userFields?.let { fieldMap.putAll(it.mapValues { entry -> entry.value.toString() }) }
        return reportWithCredential(gbException).invoke(fieldMap)
    }
}
