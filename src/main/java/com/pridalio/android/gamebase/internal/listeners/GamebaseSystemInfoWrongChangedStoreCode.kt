/*
 * Holds a current store code, which may be null, beside a non-null new one.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.ValueObject

data class GamebaseSystemInfoWrongChangedStoreCode(val currStoreCode: String?, val newStoreCode: String): ValueObject()
