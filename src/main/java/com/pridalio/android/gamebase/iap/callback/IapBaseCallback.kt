package com.pridalio.android.gamebase.iap.callback

/**
 * A listener of GamebaseToastIap; it hears the kinds of result it implements.
 */
interface IapBaseCallback
