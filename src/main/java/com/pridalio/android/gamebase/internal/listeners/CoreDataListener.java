package com.pridalio.android.gamebase.internal.listeners;

/**
 * Receives GamebaseCore's data events, e.g. GamebaseCoreDataInitializeResult.
 */
public interface CoreDataListener {
    <T> void onCoreData(T data);
}
