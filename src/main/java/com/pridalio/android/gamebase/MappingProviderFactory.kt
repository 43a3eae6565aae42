/*
 * Entry stage of the curried provider-mapping report: the exception is captured in a
 * MappingProviderWithException, which then takes the forcing mapping key.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

object MappingProviderFactory : (GamebaseException?) -> ((String?) -> ((String) -> ((Map<String, Any?>?) -> ((String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit))))))) {
    override fun invoke(gbException: GamebaseException?) = MappingProviderWithException(gbException)
}
