package com.vivo.handoff.setting.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.vivo.handoff.setting.set.view.HandOffSettingDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The details screen's part of the Settings-search index, as the manifest's provider serves it:
 * one row per app entry and per switch item of the settings DB, each opening the details screen;
 * without the ObveZo permission none of them is indexable.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSettingDetailsSearchProviderTest {
    private static final String AUTHORITY = "content://com.vivo.handoff.setting.search/";

    @Test
    public void indexesTheAppsAndItemsOfTheSettingsDb() {
        Application app = RuntimeEnvironment.getApplication();
        // The settings provider starts with the process, as on a device.
        app.getContentResolver().query(Uri.parse("content://com.vivo.handoff.settings/handoff_app_setting/1"),
                null, null, null, null).close();
        // Started with the manifest's own info (Robolectric would drop its exported flag).
        ProviderInfo info = app.getPackageManager().resolveContentProvider("com.vivo.handoff.setting.search", 0);
        Robolectric.buildContentProvider(HandOffSearchIndexablesProvider.class).create(info);

        Map<String, String[]> details = new HashMap<>();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse(AUTHORITY + SearchIndexablesContract.INDEXABLES_RAW_PATH), null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (HandOffSettingDetailsActivity.class.getName().equals(
                        cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_CLASS_NAME)))) {
                    details.put(cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_KEY)),
                            new String[]{
                                    cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_TITLE)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_ACTION)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_KEYWORDS))});
                }
            }
        }
        // The phone's four app entries and the three items of its content group.
        assertEquals(details.keySet().toString(), 7, details.size());
        String[] sms = details.get("providerSettingDetailsSetRawData_hoffsetting_sms_share");
        assertEquals("Messages", sms[0]);
        assertEquals("vivo.intent.action.ACTION_HANDOFF_SETTING_DETAILS", sms[1]);
        assertEquals("Phone", details.get("providerSettingDetailsAppRawData_90001")[0]);
        // The mouse-and-keyboard app (50002) opens its own launcher and takes its related words.
        String[] anywhere = details.get("providerSettingDetailsAppRawData_50002");
        assertEquals("com.vivo.anywherecontrol.launcher", anywhere[1]);
        assertTrue(anywhere[2], anywhere[2].contains("keyboard and mouse"));

        List<String> hidden = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse(AUTHORITY + SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH), null, null, null, null)) {
            while (cursor.moveToNext()) {
                hidden.add(cursor.getString(0));
            }
        }
        assertTrue(hidden.toString(), hidden.containsAll(details.keySet()));
    }
}
