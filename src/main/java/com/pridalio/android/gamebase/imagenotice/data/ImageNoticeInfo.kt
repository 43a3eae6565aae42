package com.pridalio.android.gamebase.imagenotice.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The image notices the platform server returns for this app; each page is kept as its JSON
 * fields. No pages means nothing to show.
 */
class ImageNoticeInfo(val pageList: List<Map<String, Any?>>?) : ValueObject()
