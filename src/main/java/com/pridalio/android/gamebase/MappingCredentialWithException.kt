/*
 * Second credential stage: stores the exception and, given a forcing mapping key that may be null,
 * builds a MappingCredentialWithKey holding both.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

class MappingCredentialWithException(private val gbException: GamebaseException?) : (String?) -> ((Map<String, Any?>?) -> ((String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit))))) {
    override fun invoke(forcingMappingKey: String?) = MappingCredentialWithKey(forcingMappingKey, gbException)
}
