package com.pridalio.android.gamebase.internal.listeners;

/**
 * Receives GamebaseSystemInfo's changes, e.g. GamebaseSystemInfoStoreCodeChangedResult.
 */
public interface OnSystemInfoListener {
    <T> void onSystemInfoData(T data);
}
