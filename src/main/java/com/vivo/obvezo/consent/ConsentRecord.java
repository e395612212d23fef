/*
 * Records the user's consent in a content provider at a fixed URI, and reads those records back.
 * uploadConsent builds one row and inserts it: the row holds the package name, a fixed version and
 * type, the current time, the short timezone name, the agree flag, an open id and the splash path.
 * If the provider returns no URI, it inserts again without the state, openid and path columns.
 * logRecords and queryPackageNames both read every row from the same URI. Each public method
 * catches and logs exceptions instead of throwing them, and only constants are shared between the
 * methods.
 */
package com.vivo.obvezo.consent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.obvezo.ConnLog;

import com.vivo.connbase.util.OpenIdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * All members are static, so the class holds no per-instance state.
 */
public class ConsentRecord {
    private static final String TAG = "a";
    /**
     * The insert and both queries must use these key strings exactly, because the provider matches
     * columns by name.
     */
    private static final String COLUMN_PACKAGE_NAME = "package_name";
    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TIMEZONE = "timezone";
    private static final String COLUMN_AGREE = "agree";
    private static final String COLUMN_OPENID = "openid";
    private static final String COLUMN_STATE = "state";
    private static final String COLUMN_PATH = "path";

    /**
     * uploadConsent always writes STATE_ON into the state column.
     */
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;

    public static final String PATH_SPLASH = "splash";

    public static final int TYPE_ABE = 23600;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;

    private static final Uri CONTENT_URI =
            Uri.parse("content://com.vivo.abe.user.conset.record.provider");

    /**
     * Passing false asks for the standard-time name, so a zone such as America/New_York gives
     * "EST" even while daylight saving is in effect.
     */
    private static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    public static void logRecords(Context context) {
        Cursor cursor = null;
        try {
            // The query has no projection, selection or sort, so it returns every row. A null
            // cursor or zero rows means nothing is logged.
            cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                StringBuilder builder = new StringBuilder();
                while (cursor.moveToNext()) {
                    // Each row becomes one line of space-separated values in this column order. A
                    // null value prints as "null" because of string concatenation.
                    builder.append(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME)) + " ");
                    builder.append(cursor.getString(cursor.getColumnIndex(COLUMN_VERSION)) + " ");
                    builder.append(cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)) + " ");
                    builder.append(cursor.getString(cursor.getColumnIndex(COLUMN_TIMEZONE)) + " ");
                    builder.append(cursor.getString(cursor.getColumnIndex(COLUMN_OPENID)) + " ");
                    builder.append("\n");
                }
                // All rows are gathered first and then logged in one call after the loop.
                ConnLog.info(TAG, "packageName = " + builder.toString());
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "queryData Exception = " + e.getMessage());
        } finally {
            // The cursor is closed here whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void uploadConsent(Context context, int isAgree) {
        try {
            ConnLog.info(TAG, "upAbeData  start  isAgree : " + isAgree);
            ContentValues values = new ContentValues();
            values.put(COLUMN_PACKAGE_NAME, context.getPackageName());
            values.put(COLUMN_VERSION, 20211203);
            // The timestamp is epoch milliseconds, and the timezone name is stored separately
            // beside it.
            values.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
            values.put(COLUMN_TYPE, TYPE_ABE);
            values.put(COLUMN_TIMEZONE, getTimeZoneName());
            values.put(COLUMN_AGREE, isAgree);
            values.put(COLUMN_STATE, STATE_ON);
            values.put(COLUMN_OPENID, getOpenId());
            values.put(COLUMN_PATH, PATH_SPLASH);
            ConnLog.info(TAG, "ContentValues  values : " + values.toString());

            Uri temUri = context.getContentResolver().insert(CONTENT_URI, values);
            // A null URI is the only failure this method checks for. An exception thrown by insert
            // skips the retry and goes straight to the catch.
            if (temUri == null) {
                // retry without the newer columns
                values.remove(COLUMN_STATE);
                values.remove(COLUMN_OPENID);
                values.remove(COLUMN_PATH);
                ConnLog.info(TAG, "temUri null = ");
                context.getContentResolver().insert(CONTENT_URI, values);
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "upAbeData Exception = " + e.getMessage());
        }
    }

    private static String getOpenId() {
        // The returned id is stored unchanged in the openid column.
        return OpenIdUtils.getOpenId();
    }

    /**
     * Always returns a new list. It is empty when the cursor is null, has no rows, or the query
     * throws before any match.
     */
    public static List<String> queryPackageNames(Context context) {
        Cursor cursor = null;
        List<String> packageName = new ArrayList<>();
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String temPackageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                    // Only rows whose package name equals this app's are kept. The list therefore
                    // repeats one string once per own record: two earlier uploads give [pkg, pkg].
                    // Calling equals on the app's name means a null column value is skipped
                    // without an exception.
                    if (context.getPackageName().equals(temPackageName)) {
                        packageName.add(temPackageName);
                    }
                }
                ConnLog.info(TAG, "packageName = " + packageName.toString());
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "queryData Exception = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After an exception, the list still holds the matches read before the failure.
        return packageName;
    }

}
