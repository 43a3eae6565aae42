package com.pridalio.android.gamebase.imagenotice.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * Asks the platform server for the image notices to show.
 */
class ImageNoticeRequest : WebSocketRequest(
    "gamebase",
    "getImageNotices",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    3
)
