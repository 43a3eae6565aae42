/*
 * Uses a content provider's onCreate, which Android runs while the app process starts, as a
 * start-up hook. No data is kept.
 */
package com.pridalio.android.gamebase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pridalio.android.ToastSdk;

/**
 * Starts the SDK base (ToastSdk) and activates Gamebase (GamebaseCore.activateApp) when the app
 * process starts, before any Gamebase.initialize. It serves no data.
 */
public final class GamebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        ToastSdk.initialize(getContext());
        // Runs after ToastSdk.initialize, with the same application context.
        GamebaseCore.getInstance().activateApp(getContext());
        // Returning true tells Android that the provider loaded.
        return true;
    }

    /**
     * Each data method does nothing: queries, getType and insert return null, and delete and
     * update report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
