package com.pridalio.android.gamebase.base

/**
 * Thrown when the purchase module cannot be created.
 */
class PurchaseException(message: String?, cause: Throwable? = null) : Exception(message, cause)
