package com.pridalio.android.gamebase.imagenotice;

/**
 * How the image notices are shown; passed through Gamebase.ImageNotice.showImageNotices to the
 * viewer. No option is read yet, so a null configuration and a new one act the same.
 */
public class ImageNoticeConfiguration {
}
