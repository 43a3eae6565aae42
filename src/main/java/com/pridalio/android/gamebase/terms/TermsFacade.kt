/*
 * Guards each terms call before it reaches GamebaseTerms. check tests in a fixed order and returns
 * the first error or null: not initialized, then a null terms module, then a null argument. On an
 * error the callback, if there is one, gets it and the call stops. With a null callback the error
 * is dropped.
 */
package com.pridalio.android.gamebase.terms

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

/**
 * GamebaseCore's entry to the terms module: before Gamebase is initialized (or while the terms
 * module is missing) each call answers code 1, a missing argument code 3; otherwise the call goes
 * on to GamebaseTerms.
 */
internal object TermsFacade {
    private const val DOMAIN = "com.pridalio.android.gamebase.terms.TermsFacade"

    /**
     * argument defaults to Unit, which is never null, so a call that passes no argument, like
     * queryTerms, can fail only the first two checks. Example: showTerms(false, terms, null, cb)
     * gives NOT_INITIALIZED, not INVALID_PARAMETER, because initialized is tested first.
     */
    private fun check(initialized: Boolean, terms: GamebaseTerms?, argument: Any? = Unit, name: String = ""): GamebaseException? =
        when {
            !initialized -> GamebaseError.newErrorWithAppendMessage(
                DOMAIN, GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first.")
            // The uninitialized case and the missing-module case both use NOT_INITIALIZED; only
            // the message tells them apart.
            terms == null -> GamebaseError.newErrorWithAppendMessage(
                DOMAIN, GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().terms' is null")
            argument == null -> GamebaseError.newErrorWithAppendMessage(
                DOMAIN, GamebaseError.INVALID_PARAMETER, "$name is null")
            else -> null
        }

    @JvmStatic
    fun queryTerms(initialized: Boolean, terms: GamebaseTerms?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        val error = check(initialized, terms)
        if (error != null) {
            callback?.onCallback(null, error)
            return
        }
        // check returned null, so terms is not null here and the !! cannot throw.
        terms!!.queryTerms(callback)
    }

    @JvmStatic
    fun updateTerms(
        initialized: Boolean,
        terms: GamebaseTerms?,
        configuration: GamebaseUpdateTermsConfiguration?,
        callback: GamebaseCallback?
    ) {
        val error = check(initialized, terms, configuration, "configuration")
        if (error != null) {
            callback?.onCallback(error)
            return
        }
        // The configuration is split into its seq, version and contents for GamebaseTerms.
        terms!!.updateTerms(configuration!!.termsSeq, configuration.termsVersion, configuration.contents, callback)
    }

    @JvmStatic
    fun showTerms(initialized: Boolean, terms: GamebaseTerms?, activity: Activity?, callback: GamebaseDataCallback<GamebaseDataContainer>?) {
        val error = check(initialized, terms, activity, "activity")
        if (error != null) {
            callback?.onCallback(null, error)
            return
        }
        terms!!.showTermsView(activity!!, callback)
    }
}
