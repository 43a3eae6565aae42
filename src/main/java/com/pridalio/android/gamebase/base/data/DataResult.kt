package com.pridalio.android.gamebase.base.data

/**
 * The data of a finished request, or the exception that ended it.
 */
data class DataResult<T, E>(val data: T?, val exception: E?)
