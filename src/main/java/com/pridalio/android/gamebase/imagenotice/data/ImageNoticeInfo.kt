package com.pridalio.android.gamebase.imagenotice.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The image notices the platform server returns for this app. No pages means nothing to show.
 */
class ImageNoticeInfo(val pageList: List<ImageNoticePage>?) : ValueObject()

/**
 * One notice: its image, and the URL a tap on it goes to (told to the game's event callback).
 */
class ImageNoticePage(val imageNoticeId: Long, val imageUrl: String?, val clickScheme: String?) : ValueObject()
