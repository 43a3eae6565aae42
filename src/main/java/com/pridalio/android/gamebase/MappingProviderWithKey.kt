/*
 * Provider-mapping stage that adds the auth provider name to the stored key and exception, giving
 * a MappingProviderWithAuth that then accepts the user fields.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

class MappingProviderWithKey(private val forcingMappingKey: String?, private val gbException: GamebaseException?) : (String) -> ((Map<String, Any?>?) -> ((String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit))))) {
    override fun invoke(authProvider: String) = MappingProviderWithAuth(forcingMappingKey, gbException, authProvider)
}
