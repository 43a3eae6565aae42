/*
 * First stage of a curried credential-mapping report: taking the exception returns a
 * MappingCredentialWithException that waits for the forcing mapping key.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

object MappingCredentialFactory : (GamebaseException?) -> ((String?) -> ((Map<String, Any?>?) -> ((String) -> ((GamebaseInternalReport) -> ((String) -> ((String) -> Unit)))))) {
    override fun invoke(gbException: GamebaseException?) = MappingCredentialWithException(gbException)
}
