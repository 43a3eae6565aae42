package com.pridalio.android.gamebase.terms

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

/**
 * GamebaseCore's entry to the terms module. For now it only hands each call on to GamebaseTerms;
 * the initialization and argument checks come with the terms feature.
 */
internal object TermsFacade {
    @JvmStatic
    fun queryTerms(initialized: Boolean, terms: GamebaseTerms?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        terms?.queryTerms(callback)
    }

    @JvmStatic
    fun updateTerms(
        initialized: Boolean,
        terms: GamebaseTerms?,
        configuration: GamebaseUpdateTermsConfiguration?,
        callback: GamebaseCallback?
    ) {
        configuration?.let { terms?.updateTerms(it.termsSeq, it.termsVersion, it.contents, callback) }
    }

    @JvmStatic
    fun showTerms(initialized: Boolean, terms: GamebaseTerms?, activity: Activity, callback: GamebaseDataCallback<GamebaseDataContainer>?) {
        terms?.showTermsView(activity, callback)
    }
}
