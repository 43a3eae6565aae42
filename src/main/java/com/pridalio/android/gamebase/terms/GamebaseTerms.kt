/*
 * Manages the user's terms agreement: launching data supplies the terms URL and a show flag, the
 * terms page opens in a web view, and agreements go to the server over a web socket. saveTerms is
 * the shared path for both the web view's close link and updateTerms. With no user id it stores
 * the sequence, version and payload in encrypted preferences and in memory; otherwise it calls
 * requestUpdateTerms, which suspends until a socket response handler resumes it. A stored
 * pre-login agreement is resent when an auth token with a user id arrives, and if that resend
 * fails, the registered retry listeners are told. State sits in atomic fields and a copy-on-write
 * set, which coroutines and socket callbacks read and write.
 */
package com.pridalio.android.gamebase.terms

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.coroutine.ComponentRegistry
import com.pridalio.android.gamebase.base.data.DataResult as DataPair
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.socket.GamebaseSocket
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.callback.TermsUpdateRetryListener
import com.pridalio.android.gamebase.terms.request.QueryTermsRequest
import com.pridalio.android.gamebase.terms.request.UpdateTermsRequest
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.ResponseCallback
import java.net.URI
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Constructor arguments are values restored from storage; only non-null ones replace the defaults,
 * and a non-null payload also marks the update as pending.
 */
internal class GamebaseTerms(
    private val mWebSocket: GamebaseWebSocket,
    termsSeq: Int? = null,
    termsVersion: String? = null,
    updateTermsPayload: String? = null
) : LaunchingInfoAdapter(), AuthTokenListener {

    private val termsUrl = AtomicReference<String?>(null)
    /**
     * -1 means no sequence is queued; requestUpdateTerms resets it to -1 after a successful send.
     */
    private val termsSeq = AtomicReference(-1)
    private val termsVersion = AtomicReference<String?>(null)
    /**
     * JSON text of the agreement not yet sent, or null when nothing is queued; onAuthTokenChanged
     * sends nothing while this is null.
     */
    private val updatePayload = AtomicReference<String?>(null)
    private val listeners = CopyOnWriteArraySet<TermsUpdateRetryListener>()

    /**
     * Set only in init when a stored payload was passed in; cleared after the first failed resend,
     * so listeners hear about that stored update at most once.
     */
    private val updatePending = AtomicBoolean(false)
    /**
     * Comes from launching info, is set to false after a successful server save, and may then be
     * overwritten by the close link's showtermsflag value.
     */
    private val showTermsFlag = AtomicBoolean(false)
    /**
     * Blocks a second terms web view; showTermsView sets it before showing and clears it in the
     * close callback.
     */
    val termsViewShown = AtomicBoolean(false)
    /**
     * Lets only one updateTerms run at a time; released when saveTerms calls back.
     */
    private val updateInProgress = AtomicBoolean(false)

    init {
        if (termsSeq != null) {
            this.termsSeq.set(termsSeq)
        }
        if (termsVersion != null) {
            this.termsVersion.set(termsVersion)
        }
        if (updateTermsPayload != null) {
            updatePayload.set(updateTermsPayload)
            updatePending.set(true)
        }
    }

    /**
     * Each launching update replaces both values, so a later launching info can turn the terms
     * view back on.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        termsUrl.set(launchingInfo.termsUrl)
        showTermsFlag.set(launchingInfo.showTermsFlag)
    }

    override fun onAuthTokenChanged(authToken: AuthToken, idPCode: String?, thirdIdPCode: String?) {
        // Nothing queued means no request.
        val payload = updatePayload.get() ?: return
        val userId = authToken.userId

        // Without a user id the payload stays queued for a later token change.
        if (userId.isNullOrEmpty()) {
            return
        }

        // No callback is passed, so only requestUpdateTerms' own bookkeeping acts on the result:
        // success clears the queue; failure notifies listeners if the update was pending from
        // init.
        ComponentRegistry.launch("onAuthTokenUpdate()") {
            requestUpdateTerms(
                webSocket = mWebSocket,
                termsSequence = termsSeq.get(),
                userId = userId,
                payload = JSONObject(payload)
            )
        }
    }

    fun showTermsView(activity: Activity, callback: GamebaseDataCallback<GamebaseDataContainer>?) {
        Logger.d("GamebaseTerms", "showTermsView")

        // A false flag is treated as already agreed; the callback gets an empty JSON object "{}"
        // with no error and no view opens.
        if (!showTermsFlag.get()) {
            Logger.d("GamebaseTerms", "Close terms view. Already agreed.")
            callback?.onCallback(GamebaseDataContainer(JSONObject().toString()), null)
            return
        }

        val termsUrl = termsUrl.get()
        if (termsUrl.isNullOrEmpty()) {
            Logger.w(
                "GamebaseTerms",
                "Terms URL error : " +
                    "'showTermsFlag' is false or\n'launchingInfo' is null or\n" +
                    "the 'termsUrl' is not exist in 'launching.app.termsService'."
            )
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.terms.GamebaseTerms",
                2001,
                "'showTermsFlag' is false or\n" +
                    "'launchingInfo' is null or\nthe 'termsUrl' is not exist in 'launching.app.termsService'."
            ))
            return
        }

        // A second call while the view is open fails with 6924's neighbour code 6925 and leaves
        // the open view alone.
        if (termsViewShown.get()) {
            Logger.w(
                "GamebaseTerms",
                "Close terms view : " +
                    "Gamebase Terms WebView is already shown. Try to make and show it again. " +
                    "The multiple web views are not allowed."
            )
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.terms.GamebaseTerms",
                6925,
                "Gamebase Terms WebView is already shown. Try to make and show it again. " +
                    "The multiple web views are not allowed."
            ))
            return
        }

        // Set before showing so any re-entrant call is rejected until the close callback clears
        // it.
        termsViewShown.set(true)

        Gamebase.WebView.showWebView(
            activity,
            termsUrl,
            GamebaseWebViewConfiguration.newBuilder()
                .setStyle(1)
                .setPopupCalcRule(1)
                .setPopupWidthDp(340)
                .setPopupHeightDp(286)
                .setNavigationBarVisible(false)
                .build(),
            GamebaseCallback {
                // This callback only reports failures; a successful agreement is reported from the
                // termsclose handler below.
                if (!Gamebase.isSuccess(it) && callback != null) {
                    callback.onCallback(null, it)
                }
                // Cleared whatever the result, so the view can be shown again.
                termsViewShown.set(false)
            },
            listOf("gamebase://"),
            GamebaseDataCallback<String> { url, exception ->
                if (!Gamebase.isSuccess(exception) || url.isNullOrEmpty()) {
                    // Redirects with errors or empty URLs are ignored.
                    return@GamebaseDataCallback
                }

                if (!url.startsWith("gamebase://termsclose")) {
                    return@GamebaseDataCallback
                }

                try {
                    val uri = URI(url)
                    // Query parameters in their original order; the first match of a key wins
                    val params = uri.query
                        .split("&")
                        .map { it.split("=") }
                        .map { it[0] to it[1] }

                    val agreePush = params.firstOrNull { it.first == "agreepush" }?.second
                    val termsFlag = params.firstOrNull { it.first == "showtermsflag" }?.second
                    // A missing termsseq becomes -1 and a missing termsversion becomes "".
                    val termsSeq = params.firstOrNull { it.first == "termsseq" }?.second?.toInt() ?: -1
                    val termsVersion = params.firstOrNull { it.first == "termsversion" }?.second ?: ""
                    // A missing queryterms value becomes an empty JSON object.
                    val queryTerms = params.firstOrNull { it.first == "queryterms" }?.second
                        ?.let { decodeUrl(it) } ?: JSONObject().toString()
                    // Text that is not a JSON object throws here; the catch below swallows it, so
                    // no callback runs and the view stays open.
                    val queryTermsContent = JSONObject(queryTerms)

                    Logger.v(GamebaseTerms::class.java.simpleName, "agreePush : $agreePush")
                    Logger.v(GamebaseTerms::class.java.simpleName, "showTermsFlag : $termsFlag")
                    Logger.v(GamebaseTerms::class.java.simpleName, "termsSeq : $termsSeq")
                    Logger.v(GamebaseTerms::class.java.simpleName, "termsVersion : $termsVersion")
                    Logger.v(GamebaseTerms::class.java.simpleName, "queryTerms : $queryTerms")
                    Logger.v(GamebaseTerms::class.java.simpleName, "contents : $queryTermsContent")

                    // On a failed save the handler returns: the flag is unchanged, the caller's
                    // callback is not called and the view stays open.
                    saveTerms(termsSeq, termsVersion, queryTermsContent, GamebaseCallback { ex: GamebaseException? ->
                        if (!Gamebase.isSuccess(ex)) {
                            return@GamebaseCallback
                        }

                        // Only the exact strings "true" and "false" change the flag. This runs
                        // after saveTerms has already set it to false on a server save, so the
                        // link's value wins.
                        if (termsFlag == "true") {
                            showTermsFlag.set(true)
                        } else if (termsFlag == "false") {
                            showTermsFlag.set(false)
                        }

                        // The result carries only agreePush; if it is absent, put with null stores
                        // nothing and the result is "{}".
                        val dataContainer = GamebaseDataContainer(
                            JSONObject().put("agreePush", agreePush).toString()
                        )
                        Logger.v(GamebaseTerms::class.java.simpleName, "GamebaseDataContainer : $dataContainer")
                        callback?.onCallback(dataContainer, null)
                        // The view is closed only after a successful save and after the caller has
                        // been told.
                        Gamebase.WebView.closeWebView(activity)
                    })
                } catch (e: Exception) {
                    // ignore
                }
            }
        )
    }

    /**
     * Sends the user's choices for each terms content item; the result is reported through
     * callback once saveTerms finishes.
     */
    fun updateTerms(
        termsSeq: Int,
        termsVersion: String,
        contentList: List<GamebaseTermsContent>,
        callback: GamebaseCallback?
    ) {
        // A call made while another is still running fails at once with 6924 and sends nothing.
        if (!updateInProgress.compareAndSet(false, true)) {
            callback?.onCallback(GamebaseError.newError(
                "com.pridalio.android.gamebase.terms.GamebaseTerms",
                6924
            ))
            return
        }

        val termsJSONObject = JSONObject()
        // Builds {"contents":[{"termsContentSeq":..,"agreed":..}]} from the list; if building
        // fails, an empty array is sent instead.
        val contentJSONArray = try {
            JSONArray().also { array ->
                for (content in contentList) {
                    val contentJSONObject = JSONObject().apply {
                        put("termsContentSeq", content.termsContentSeq)
                        put("agreed", content.agreed)
                    }
                    array.put(contentJSONObject)
                }
            }
        } catch (e: Exception) {
            JSONArray()
        }
        termsJSONObject.put("contents", contentJSONArray)

        // The in-progress flag is released before the caller hears the result, on success or
        // failure. When logged out, this happens at once after the local save.
        saveTerms(termsSeq, termsVersion, termsJSONObject, GamebaseCallback {
            updateInProgress.set(false)
            if (callback != null) {
                callback.onCallback(it)
            }
        })
    }

    /**
     * Asks the server for the current terms state; the user id may be null when not logged in.
     */
    fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        ComponentRegistry.launch("suspendQueryTermsRequest()") {
            val result = suspendQueryTerms(mWebSocket, Gamebase.getUserID())

            val response = result.data
            val error = result.exception

            // Transport, null-response and server errors from suspendQueryTerms all end here, with
            // no data.
            if (!Gamebase.isSuccess(error)) {
                callback?.onCallback(null, error)
                return@launch
            }

            Logger.v("GamebaseTerms", "suspendQueryTermsRequest() response : $response")

            // Only the "terms" value of the response is parsed into the result.
            val terms = JSONObject(response.toString()).getString("terms")

            Logger.v("GamebaseTerms", "terms : $terms")

            callback?.onCallback(GamebaseQueryTermsResult.from(terms), null)
        }
    }

    fun addListener(listener: TermsUpdateRetryListener) {
        // The set ignores a listener that is already present.
        listeners.add(listener)
    }

    fun removeListener(listener: TermsUpdateRetryListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Memory is always updated first, so a later login or a failed resend uses these values.
     */
    fun saveTerms(termsSeq: Int, termsVersion: String, payload: JSONObject, callback: GamebaseCallback?) {
        this.termsSeq.set(termsSeq)
        this.termsVersion.set(termsVersion)
        this.updatePayload.set(payload.toString())

        val userId = Gamebase.getUserID()
        // No user: the values go to encrypted preferences and the callback reports success at
        // once, without a request.
        if (userId.isNullOrEmpty()) {
            // Not logged in yet: keep the terms locally until they can be sent
            PreferencesUtil.putEncryptedInt("terms_sequence", this.termsSeq.get())
            PreferencesUtil.putEncryptedString("terms_version", this.termsVersion.get())
            PreferencesUtil.putEncryptedString("terms_update_payload", this.updatePayload.get())

            if (callback != null) {
                callback.onCallback(null)
            }
        } else {
            // Logged in: on success the flag is turned off and the version kept in preferences;
            // the stored sequence and payload are removed by requestUpdateTerms.
            requestUpdateTerms(mWebSocket, termsSeq, Gamebase.getUserID(), payload, GamebaseCallback {
                if (Gamebase.isSuccess(it)) {
                    showTermsFlag.set(false)
                    PreferencesUtil.putEncryptedString("terms_version", this.termsVersion.get())
                }
                if (callback != null) {
                    callback.onCallback(it)
                }
            })
        }
    }

    /**
     * Sends one update in a coroutine and then settles the queued state according to the result.
     */
    fun requestUpdateTerms(
        webSocket: GamebaseWebSocket,
        termsSequence: Int,
        userId: String,
        payload: JSONObject,
        callback: GamebaseCallback? = null
    ) {
        ComponentRegistry.launch("requestUpdateTerms()") {
            val error = suspendUpdateTerms(webSocket, termsSequence, userId, payload)

            // The caller hears the result before the stored values are cleared.
            if (callback != null) {
                callback.onCallback(error)
            }

            // Success clears the stored sequence and payload but keeps the stored version; in
            // memory the payload becomes null and the sequence -1.
            if (Gamebase.isSuccess(error)) {
                PreferencesUtil.remove("terms_sequence")
                PreferencesUtil.remove("terms_update_payload")

                updatePayload.set(null)
                termsSeq.set(-1)
            } else if (updatePending.get()) {
                // A stored update from before login failed: drop it and report the failure
                PreferencesUtil.remove("terms_sequence")
                PreferencesUtil.remove("terms_version")
                PreferencesUtil.remove("terms_update_payload")

                // Cleared before notifying, so later failures are not reported to listeners; they
                // leave the payload queued for the next token change.
                updatePending.set(false)
                notifyTermsListeners(termsSequence, payload, error!!)
            }
        }
    }

    /**
     * Every TermsUpdateRetryListener is notified. The version is the one currently held, or
     * "" if none is set.
     */
    private fun notifyTermsListeners(termsSeq: Int, payload: JSONObject, exception: GamebaseException) {
        val version = termsVersion.get() ?: ""

        listeners
            .forEach {
                it.onTermsUpdateRetry(termsSeq, version, payload, exception)
            }
    }

    /**
     * Suspends until UpdateTermsResponseHandler resumes it; returns null on success or the error
     * otherwise.
     */
    suspend fun suspendUpdateTerms(
        webSocket: GamebaseWebSocket,
        termsSequence: Int,
        userId: String,
        payload: JSONObject,
    ): GamebaseException? {
        return suspendCoroutine { continuation ->
            Logger.v("GamebaseTerms", "suspendUpdateTermsRequest($userId, $payload)")

            val request = UpdateTermsRequest(termsSequence, userId, payload)

            webSocket.send(request, UpdateTermsResponseHandler(continuation, request))
        }
    }

    /**
     * Suspends until QueryTermsResponseHandler resumes it; on success the data is the response's
     * string form.
     */
    suspend fun suspendQueryTerms(webSocket: GamebaseWebSocket, userId: String?): DataPair<String?, GamebaseException?> {
        return suspendCoroutine { continuation ->
            Logger.v("GamebaseTerms", "suspendQueryTermsRequest()")

            val request = QueryTermsRequest(userId)

            webSocket.send(request, QueryTermsResponseHandler(continuation, request))
        }
    }

    /**
     * Checks in order: transport error, null response, then an unsuccessful response, whose error
     * is built from the request name. Only then does it pass the response text on.
     */
    private class QueryTermsResponseHandler(
        private val continuation: Continuation<DataPair<String?, GamebaseException?>>,
        private val request: QueryTermsRequest
    ) : ResponseCallback {

        override fun onResponse(socket: GamebaseSocket, response: Response?, error: GamebaseException?) {
            Logger.v("GamebaseTerms", "QueryTermsRequest() response : $response")

            if (!Gamebase.isSuccess(error)) {
                continuation.resume(DataPair(null, error))
                return
            }

            if (response == null) {
                continuation.resume(DataPair(null, nullResponseError))
                return
            }

            if (!response.isSuccessful) {
                continuation.resume(DataPair(null, response.getErrorFrom("com.pridalio.android.gamebase.terms.GamebaseTerms", request.requestName)))
                return
            }

            try {
                continuation.resume(DataPair(response.toString(), null))
            } catch (e: Exception) {
                continuation.resume(DataPair(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.terms.GamebaseTerms",
                    6999,
                    "The 'terms' key is not exist in response."
                )))
            }
        }
    }

    /**
     * Same checks in the same order as the query handler; resumes with null only when the response
     * succeeded.
     */
    private class UpdateTermsResponseHandler(
        private val continuation: Continuation<GamebaseException?>,
        private val request: UpdateTermsRequest
    ) : ResponseCallback {

        override fun onResponse(socket: GamebaseSocket, response: Response?, error: GamebaseException?) {
            Logger.v("GamebaseTerms", "UpdateTermsRequest() response : $response")

            if (!Gamebase.isSuccess(error)) {
                continuation.resume(error)
                return
            }

            if (response == null) {
                continuation.resume(nullResponseError)
                return
            }

            if (!response.isSuccessful) {
                continuation.resume(response.getErrorFrom("com.pridalio.android.gamebase.terms.GamebaseTerms", request.requestName))
                return
            }

            continuation.resume(null)
        }
    }
}
