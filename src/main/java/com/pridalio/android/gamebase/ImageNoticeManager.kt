/*
 * Fetches image-notice data over the web socket and, when it has pages, shows it in a viewer.
 * requestImageNoticeInfo wraps the caller's activity, configuration and two callbacks in an
 * ImageNoticeInfoCallback. requestImageNoticeInfoInternal sends the request and reduces the reply
 * to either parsed info or an error, then hands both to that callback. The callback reports
 * failures and empty results through the close callback; otherwise it opens the viewer and
 * forwards the viewer's close and event callbacks to the caller's. close dismisses the viewer on
 * its own.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.ImageNoticeViewer
import com.pridalio.android.gamebase.imagenotice.request.ImageNoticeRequest
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.websocket.ResponseCallback

/**
 * Keeps the socket that every image-notice request goes through.
 */
internal class ImageNoticeManager(private val mWebSocket: GamebaseWebSocket) {

    companion object {
        private const val TAG = "GamebaseImageNotice"
    }

    /**
     * Dismisses the viewer through ImageNoticeViewer.close, passing null.
     */
    fun close(activity: Activity) {
        ImageNoticeViewer.close(null)
    }

    /**
     * Returns at once; nothing is shown until the socket reply arrives and has been checked by
     * ImageNoticeInfoCallback.
     */
    fun requestImageNoticeInfo(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        onCloseCallback: GamebaseCallback?,
        onEvent: GamebaseDataCallback<String>?
    ) {
        Logger.d(TAG, "requestImageNoticeInfo()")
        requestImageNoticeInfoInternal(
            ImageNoticeInfoCallback(
                onCloseCallback,
                activity,
                configuration,
                onEvent
            )
        )
    }

    private fun requestImageNoticeInfoInternal(callback: GamebaseDataCallback<ImageNoticeInfo>) {
        Logger.d(TAG, "requestImageNoticeInfoInternal()")

        val request = ImageNoticeRequest()

        // Reduces the reply to one outcome. A transport error is kept as is, a null response
        // becomes a new error with a fixed code, and a failed response is converted to an
        // exception. displayInfo is only set on the success branch, so any error arrives with null
        // info.
        mWebSocket.send(request, ResponseCallback { _, response, error ->
            var displayInfo: ImageNoticeInfo? = null
            var requestError = error

            if (requestError == null) {
                if (response == null) {
                    val errorMessage = "response is null"
                    Logger.w(TAG, "Request getImageNotices failed (response:null)")
                    requestError = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseImageNotice", 8999, errorMessage
                    )
                } else {
                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getImageNotices successful.")
                        displayInfo = ValueObject.fromJson(
                            response.getBody(),
                            ImageNoticeInfo::class.java
                        )
                    } else {
                        Logger.w(TAG, "Request getImageNotices failed (${response.getMessage()})")
                        requestError = response.toGamebaseException(
                            "com.pridalio.android.gamebase.GamebaseImageNotice", "getImageNotices"
                        )
                    }
                }
            }

            // 인자로 넘어온 콜백 메서드를 호출하면서 리턴 값을 전달해 준다.
            callback.onCallback(displayInfo, requestError)
        })
    }

    private class ImageNoticeInfoCallback(
        private val closeCallback: GamebaseCallback?,
        private val activity: Activity,
        private val configuration: ImageNoticeConfiguration?,
        private val eventCallback: GamebaseDataCallback<String>?
    ) : GamebaseDataCallback<ImageNoticeInfo> {
        /**
         * The checks run in order: error, null info, then an empty page list. The last two call
         * the close callback with null, which means there is nothing to show rather than a
         * failure.
         */
        override fun onCallback(imageNoticeInfo: ImageNoticeInfo?, requestImageNoticeException: GamebaseException?) {
            if (!Gamebase.isSuccess(requestImageNoticeException)) {
                Logger.w(TAG, "requestImageNoticeInfo failed : $requestImageNoticeException")
                closeCallback?.onCallback(requestImageNoticeException)
                return
            }

            if (imageNoticeInfo == null) {
                closeCallback?.onCallback(null)
                return
            }

            if (imageNoticeInfo.pageList.isNullOrEmpty()) {
                Logger.v(TAG, "imageNoticeInfo.pageList.isNullOrEmpty()")
                closeCallback?.onCallback(null)
                return
            }

            Logger.v(TAG, "imageNoticeInfo : $imageNoticeInfo")

            // The viewer owns the display from here. Its close lambda passes its exception to
            // closeCallback, and its event lambda passes the string and exception to
            // eventCallback; either callback may be null and is then skipped.
            ImageNoticeViewer.show(
                activity,
                configuration,
                imageNoticeInfo,
                { throwable: GamebaseException? ->
                    Logger.d(TAG, "requestImageNoticeInfo.onClose()")
                    closeCallback?.onCallback(throwable)
                },
                { s: String?, throwable: GamebaseException? ->
                    Logger.d(
                        TAG,
                        "requestImageNoticeInfo.onEvent($s)"
                    )
                    eventCallback?.onCallback(s, throwable)
                }
            )
        }
    }
}
