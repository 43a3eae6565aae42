/*
 * Provider-mapping stage that keeps the exception and pairs it with the forcing mapping key, which
 * may be null, in a MappingProviderWithKey.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

class MappingProviderWithException(private val gbException: GamebaseException?) : (String?) -> ((String) -> ((Map<String, Any?>?) -> ((String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit)))))) {
    override fun invoke(forcingMappingKey: String?) = MappingProviderWithKey(forcingMappingKey, gbException)
}
