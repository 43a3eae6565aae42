/*
 * Downloads and decodes a remote image on a shared executor, retrying failed downloads. loadBitmap
 * returns a Future at once. The task makes up to retryCount plus one attempts and pauses 500 ms
 * after each failed one. Its result is null when every attempt fails.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.DefaultExecutor;
import com.pridalio.android.push.util.CloseableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class DefaultImageLoader implements ImageLoader {
    private static final String TAG = DefaultImageLoader.class.getSimpleName();

    private final int retryCount;

    public DefaultImageLoader() {
        this.retryCount = 0;
    }

    /**
     * 원격 이미지 다운로드 시 재시도를 수행하는 생성자
     * @param retryCount 이미지 다운로드 실패 시 재시도할 최대 횟수
     */
    public DefaultImageLoader(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Returns null when opening or reading the stream throws IOException, or when BitmapFactory
     * cannot decode the data; the stream is closed through CloseableUtils in either case.
     */
    private Bitmap downloadBitmap(URL url) {
        Bitmap result = null;
        InputStream inputStream = null;
        try {
            try {
                inputStream = url.openStream();
                result = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                // Failed to get bitmap from given image URL
                PushLog.e(TAG, "Failed to get image from url", e);
            }
        } finally {
            CloseableUtils.closeSafety(inputStream);
        }

        return result;
    }

    @Override
    public Future<Bitmap> loadBitmap(Context context, final String imageUrl) {
        return DefaultExecutor.getExecutor().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Converting through URI percent-encodes non-ASCII characters; a malformed address
                // throws here, and the exception reaches the caller through Future.get.
                URL url = new URL(new URI(imageUrl).toASCIIString());

                Bitmap bitmap;
                int attempt = 0;
                // The counter rises before each try and the loop continues while it is at most
                // retryCount. With retryCount 2, tries 1, 2 and 3 run, and the loop ends after the
                // third fails and its pause. A count of zero or below still gives one try.
                do {
                    attempt++;
                    bitmap = downloadBitmap(url);
                    if (bitmap != null) {
                        break;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and stops retrying, so the task returns null
                        // from the failed attempt.
                        Thread.currentThread().interrupt();
                        break;
                    }
                } while (attempt <= retryCount);

                return bitmap;
            }
        });
    }
}
