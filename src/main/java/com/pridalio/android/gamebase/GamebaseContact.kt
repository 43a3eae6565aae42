package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.ComponentRegistry as GamebaseCoroutine
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.callbacks.notifyCallback
import com.pridalio.android.gamebase.callbacks.notifyDataCallback
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter
import com.pridalio.android.gamebase.websocket.ticket.requestTournamentTicket
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.cancel
import org.json.JSONObject

/**
 * Gamebase Contact 모듈. [ContactConfiguration] 설정 기반으로 Contact URL을 생성하고
 * 문의하기 WebView를 띄운다.
 */
class GamebaseContact(
    private val webSocket: GamebaseWebSocket
) : LaunchingInfoAdapter() {
    private var csType: String? = null
    private var csUrl: String? = null

    private val webViewShowing = AtomicBoolean(false)

    /**
     * Contact URL 구성에 필요한 Launching 응답 값(`csType`, `csUrl`)을 캐시한다.
     *
     * @param launchingInfo 서버로부터 전달받은 최신 Launching 정보.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Both values are overwritten on every update, and a null csUrl makes later Contact
        // requests fail with error 6911.
        csType = launchingInfo.csType
        csUrl = launchingInfo.csUrl
    }

    /**
     * Contact WebView를 여는 공개 엔트리포인트.
     *
     * 코루틴에서 Contact URL을 조회한 뒤 `showWebView`로 WebView를 띄운다.
     *
     * @param activity WebView를 띄울 호스트 Activity.
     * @param configuration Contact URL 조합에 사용할 설정.
     * @param onCloseCallback WebView가 닫히거나 열기에 실패했을 때 호출되는 콜백.
     */
    fun openContact(activity: Activity, configuration: ContactConfiguration, onCloseCallback: GamebaseCallback) {
        GamebaseCoroutine.launch("GamebaseContact.openContact") {

            // WebView가 이미 열려 있으면 중복 실행을 방지하기 위해 종료
            if (!webViewShowing.compareAndSet(false, true)) {
                Logger.w(
                    TAG, "Close contact view : " +
                        "Gamebase Contact WebView is already shown. " +
                        "Try to make and show it again. The multiple web views are not allowed."
                )
                onCloseCallback.notifyCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN, GAMEBASE_CONTACT_WEBVIEW_ALREADY_SHOWING,
                        "Gamebase Contact WebView is already shown. " +
                            "Try to make and show it again. The multiple web views are not allowed."
                    )
                )
                // cancel() only marks the coroutine as cancelled and does not stop the current
                // block, so the return that follows is what ends it.
                cancel()
                return@launch
            }

            // Contact URL 생성
            val (url, error) = suspendCoroutine<Pair<String?, GamebaseException?>> { continuation ->
                requestContactURL(configuration) { contactUrl, contactError ->
                    continuation.resume(Pair(contactUrl, contactError))
                }
            }
            if (!Gamebase.isSuccess(error)) {
                Logger.w(TAG, "Close contact view : $error")
                webViewShowing.set(false)
                onCloseCallback.notifyCallback(error)
                cancel()
                return@launch
            }

            // The flag is raised by the check above and cleared when the URL request fails,
            // so a later call can try again. The close callback clears it.

            // WebView 표시 설정 구성
            val webViewConfiguration = GamebaseWebViewConfiguration.Builder()
                .build()

            // WebView 표시
            Gamebase.WebView.showWebView(
                activity, url!!, webViewConfiguration,

                // Contact WebView가 닫혔을 때 호출되는 콜백
                { closeError ->
                    webViewShowing.set(false)

                    Logger.w(TAG, "Close contact view${when (closeError) { null -> " : succeeded" else -> " : $closeError" }}")
                    onCloseCallback.notifyCallback(closeError)
                },
                null,
                null
            )
        }
    }

    /**
     * Contact URL 생성을 요청하는 공개 엔트리포인트.
     *
     * - 요청 시 [ContactConfiguration.getAdditionalURL]가 설정되어 있다면 기본 CS URL과 붙여(append) 사용한다.
     * - 생성된 URL의 길이가 일정 기준 이상이면 원격 로그 전송을 시도한다.
     *
     * @param configuration Contact URL 조합에 사용할 설정.
     * @param callback 생성된 URL, 또는 실패 시 오류를 전달받을 콜백.
     */
    fun requestContactURL(
        configuration: ContactConfiguration,
        callback: GamebaseDataCallback<String>
    ) {
        Logger.d(TAG, "requestContactURL(${configuration.userName})")

        // 기본 CS URL에 설정된 추가 URL을 붙인 후 요청 로직 호출
        val url = configuration.additionalURL?.let { csUrl?.plus(it) } ?: csUrl
        requestContactURLInternal(webSocket, csType, url, configuration, callback)
    }

    /**
     * Contact URL을 생성하고 콜백으로 전달하는 내부 로직.
     */
    private fun requestContactURLInternal(
        webSocket: GamebaseWebSocket,
        csType: String?,
        csUrl: String?,
        configuration: ContactConfiguration,
        callback: GamebaseDataCallback<String>
    ) {

        // Launching 응답에 CS URL이 없는 경우는 고객센터 사용이 설정된 것이 아니므로 오류 콜백 호출
        if (csUrl.isNullOrEmpty()) {
            Logger.w(TAG, "CS URL error : LaunchingInfo is null or the 'Customer Service URL' is not set on Gamebase console.")
            callback.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, GAMEBASE_CONTACT_INVALID_LAUNCHING_INFO,
                    "LaunchingInfo is null or the 'Customer Service URL' is not set on Gamebase console."
                )
            )
            return
        }

        // 티켓 발급이 필요한지 확인
        val userId = Gamebase.getUserID()
        // Errors found here are reported through onCallback directly on the caller's thread,
        // before any coroutine starts. Later results go through notifyDataCallback.
        val (isRequireTicket, tfaError) = validateContactParams(csType, userId, Gamebase.getAccessToken())
        if (!Gamebase.isSuccess(tfaError)) {
            Logger.w(TAG, "CS URL error : $tfaError")
            callback.onCallback(
                null,
                tfaError
            )
            return
        }

        GamebaseCoroutine.launch("GamebaseContact.requestContactURL") {

            // WebView 쿼리값에 사용될 단말 정보 조회
            val params = buildContactParams(csType, GamebaseSystemInfo.getInstance(), configuration)

            // 티켓이 필요하면 발급 요청
            if (isRequireTicket) {
                val (ticket, ticketError) = requestTournamentTicket(webSocket, userId, "openContact", 10)
                if (!Gamebase.isSuccess(ticketError)) {
                    Logger.d(TAG, "CS URL error : $ticketError")
                    callback.notifyDataCallback(
                        null,
                        GamebaseError.newError(DOMAIN, GAMEBASE_CONTACT_TFA_ERROR, ticketError)
                    )
                    cancel()
                    return@launch
                }
                // A successful ticket result is taken to carry a non-null ticket. The ticket and
                // userId are added as they are, while only userName is URL-encoded.
                params["ticket"] = ticket!!
                params["purpose"] = "openContact"
                params["userId"] = userId
            }
            configuration.userName?.let {
                params["userName"] = it.urlEncode()
            }

            // 고객센터 URL로 변환
            val contactUrl = csUrl.appendQuery(params.joinQueryParams())

            Logger.d(TAG, "CS URL : $contactUrl")

            // URL 길이가 너무 긴 경우 원격 로그 전송을 요청
            if (contactUrl.length > 7446) {
                reportInternal(
                    "GamebaseContact.requestContactURLInternal",
                    "Request URL is too long.",
                    null,
                    JSONObject()
                        .put("URL", contactUrl)
                        .put("length", contactUrl.length)
                )
            }

            callback.notifyDataCallback(contactUrl, null)
        }
    }

    /**
     * This returns the live flag instance, so any change made through it also affects the
     * duplicate check in openContact.
     */
    fun getWebViewShowing(): AtomicBoolean {
        return webViewShowing
    }
}

private const val TAG = "GamebaseContact"
private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseContact"

/**
 * [GamebaseContact.openContact]의 duplicate call 방지 루틴에서 사용하는 오류 코드.
 */
private const val GAMEBASE_CONTACT_WEBVIEW_ALREADY_SHOWING = 6913
/**
 * The three error codes 6911, 6912 and 6913 share DOMAIN and must stay distinct from each other.
 */
private const val GAMEBASE_CONTACT_INVALID_LAUNCHING_INFO  = 6911
private const val GAMEBASE_CONTACT_TFA_ERROR               = 6912
