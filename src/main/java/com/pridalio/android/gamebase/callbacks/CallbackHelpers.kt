/*
 * Public null-safe extension functions let callers report a result on a callback that may be null,
 * without checking it first. Each one forwards to a private dispatcher that calls the matching
 * method only when the receiver is non-null, so a null callback silently drops the result. Data
 * callbacks are cast to an Any?-typed callback first, so one dispatcher serves every type
 * argument.
 */
package com.pridalio.android.gamebase.callbacks

import android.content.Intent
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest

private fun dispatchCallback(
    callback: GamebaseCallback?,
    error: GamebaseException?,
) {
    callback?.onCallback(error)
}

@Suppress("UNCHECKED_CAST")
private fun dispatchDataCallback(
    callback: GamebaseDataCallback<Any?>?,
    data: Any?,
    error: GamebaseException?,
) {
    callback?.onCallback(data, error)
}

// AuthProvider.LoginCallback helpers

private fun dispatchAuthData(
    callback: AuthProvider.LoginCallback?,
    data: Intent?,
) {
    callback?.onCancel(data)
}

private fun dispatchAuthError(
    callback: AuthProvider.LoginCallback?,
    error: GamebaseException?,
) {
    callback?.onError(error)
}

private fun dispatchAuthSuccess(
    callback: AuthProvider.LoginCallback?,
    request: ProviderLoginRequest?,
    profile: AuthProviderProfile?,
) {
    callback?.onSuccess(request, profile)
}

// Null-safe extension functions

fun GamebaseCallback?.notifyCallback(error: GamebaseException?) {
    dispatchCallback(this, error)
}

/**
 * The cast to GamebaseDataCallback<Any?> is unchecked but cannot fail at runtime because generics
 * are erased. The data of type T? then travels as Any?.
 */
fun <T : Any?> GamebaseDataCallback<T>?.notifyDataCallback(
    data: T?,
    error: GamebaseException?,
) {
    dispatchDataCallback(this as GamebaseDataCallback<Any?>?, data, error)
}

/**
 * The Intent is delivered through the login callback's onCancel method.
 */
fun AuthProvider.LoginCallback?.notifyAuthData(data: Intent?) {
    dispatchAuthData(this, data)
}

fun AuthProvider.LoginCallback?.notifyAuthError(error: GamebaseException?) {
    dispatchAuthError(this, error)
}

fun AuthProvider.LoginCallback?.notifyAuthSuccess(
    request: ProviderLoginRequest?,
    profile: AuthProviderProfile?,
) {
    dispatchAuthSuccess(this, request, profile)
}
