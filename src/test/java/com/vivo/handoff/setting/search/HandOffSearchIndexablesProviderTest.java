package com.vivo.handoff.setting.search;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Settings-search provider, as the manifest declares it, indexes the entrance screen and Help.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSearchIndexablesProviderTest {

    @Test
    public void rawIndexNamesTheSettingsScreens() {
        // The settings provider starts with the process, as on a device.
        RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.vivo.handoff.settings/handoff_app_setting/1"), null, null, null, null).close();
        // Robolectric starts a provider without the manifest's exported flag, which
        // SearchIndexablesProvider refuses, so it is started here with the manifest's own info.
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.vivo.handoff.setting.search", 0);
        Robolectric.buildContentProvider(HandOffSearchIndexablesProvider.class).create(info);
        Uri uri = Uri.parse("content://com.vivo.handoff.setting.search/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        List<String> classes = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                classes.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_CLASS_NAME)));
                titles.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_TITLE)));
                // Settings opens a hit by its action in its target package: it must reach this app's screen.
                Intent open = new Intent(cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_ACTION)))
                        .setPackage(cursor.getString(cursor.getColumnIndexOrThrow(SearchIndexablesContract.RawData.COLUMN_INTENT_TARGET_PACKAGE)));
                assertNotNull(open.toString(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
            }
        }
        assertTrue(classes.toString(), classes.contains("com.vivo.handoff.setting.set.view.HandOffSettingActivity"));
        assertTrue(classes.toString(), classes.contains("com.vivo.handoff.setting.help.view.HandOffSettingHelpActivity"));
        assertTrue(titles.toString(), titles.contains("Handoff"));
        assertTrue(titles.toString(), titles.contains("One touch to pass"));
    }
}
