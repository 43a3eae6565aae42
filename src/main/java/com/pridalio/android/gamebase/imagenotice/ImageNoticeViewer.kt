package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

/**
 * Shows the image notices over the activity. For now it draws nothing: show keeps the close
 * callback, and close gives it the error (null for a plain close).
 */
object ImageNoticeViewer {
    private var onClose: ((GamebaseException?) -> Unit)? = null

    fun show(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        onClose: (GamebaseException?) -> Unit,
        onEvent: (String?, GamebaseException?) -> Unit
    ) {
        this.onClose = onClose
    }

    fun close(error: GamebaseException?) {
        val callback = onClose
        onClose = null
        callback?.invoke(error)
    }
}
