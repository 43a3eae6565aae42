/*
 * Pairs a current store code, which may be null, with a required new one.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseSystemInfoStoreCodeChangedResult(
    val currStoreCode: String?, val newStoreCode: String
) : ValueObject()
