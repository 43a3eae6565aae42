/*
 * Last provider-mapping stage: builds the same string field map as the credential path, then
 * passes the exception, auth provider and fields through reportWithIdP.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

class MappingProviderWithAuth(private val forcingMappingKey: String?, private val gbException: GamebaseException?, private val authProvider: String) : (Map<String, Any?>?) -> ((String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit)))) {
    override fun invoke(userFields: Map<String, Any?>?): (String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit))) {
        val fieldMap = customFieldsOf("GBForcingMappingKey" to forcingMappingKey.toString())
        // User field values are added as strings.
        userFields?.let { fieldMap.putAll(it.mapValues { entry -> entry.value.toString() }) }
        // reportWithIdP takes the exception first, then the provider, then the field map; the
        // returned function still needs the remaining report arguments.
        return reportWithIdP(gbException).invoke(authProvider).invoke(fieldMap)
    }
}
