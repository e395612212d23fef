package com.vivo.handoff.setting.core.entity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Base of the handoff providers that only read and update: inserts are refused (null) and
 * deletes remove nothing (0).
 */
public abstract class DefaultContentProvider extends ContentProvider {

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
