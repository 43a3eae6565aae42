package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Future;

/**
 * Loads the image at a URL for a notification; the future gives null when it cannot be had.
 */
public interface ImageLoader {
    Future<Bitmap> loadBitmap(Context context, String url);
}
