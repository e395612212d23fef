package com.vivo.handoff.setting.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.search.search.SearchIndexableRaw;
import com.vivo.handoff.setting.set.view.HandOffSettingDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The details screen's search index: one row per app entry and per switch item of the settings
 * DB, each opening the details screen; without the ObveZo permission none of them is indexable.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSettingDetailsSearchProviderTest {

    @Test
    public void indexesTheAppsAndItemsOfTheSettingsDb() {
        Application app = RuntimeEnvironment.getApplication();
        // The email app (40001) is installed, so its row has a title.
        PackageInfo email = new PackageInfo();
        email.packageName = "com.vivo.email";
        email.applicationInfo = new ApplicationInfo();
        email.applicationInfo.packageName = email.packageName;
        email.applicationInfo.labelRes = android.R.string.unknownName;
        shadowOf(app.getPackageManager()).installPackage(email);
        // The settings provider starts with the process, as on a device.
        app.getContentResolver().query(Uri.parse("content://com.vivo.handoff.settings/handoff_app_setting/1"),
                null, null, null, null).close();
        List<SearchIndexableRaw> rows = HandOffSettingDetailsActivity.SEARCH_INDEX_DATA_PROVIDER.getRawDataToIndex(app, true);
        Map<String, SearchIndexableRaw> byKey = new HashMap<>();
        for (SearchIndexableRaw row : rows) {
            byKey.put(row.key, row);
        }
        // The phone's four app entries and the three items of its content group.
        assertEquals(byKey.keySet().toString(), 7, rows.size());
        SearchIndexableRaw sms = byKey.get("providerSettingDetailsSetRawData_hoffsetting_sms_share");
        assertEquals("Messages", sms.title);
        assertEquals("vivo.intent.action.ACTION_HANDOFF_SETTING_DETAILS", sms.intentAction);
        assertEquals(HandOffSettingDetailsActivity.class.getName(), sms.className);
        assertEquals("Phone", byKey.get("providerSettingDetailsAppRawData_90001").title);
        // The mouse-and-keyboard app (50002) opens its own launcher and takes its related words.
        SearchIndexableRaw anywhere = byKey.get("providerSettingDetailsAppRawData_50002");
        assertEquals("com.vivo.anywherecontrol.launcher", anywhere.intentAction);
        assertTrue(anywhere.keywords, anywhere.keywords.contains("keyboard and mouse"));
        // The email app keeps its related word next to the title and the handoff word.
        SearchIndexableRaw emailRow = byKey.get("providerSettingDetailsAppRawData_40001");
        String title = emailRow.title;
        assertEquals(title + " " + app.getString(R.string.handoff_email_search_key1) + " " + title
                + app.getString(R.string.handoff_dec), emailRow.keywords);

        List<String> hidden = HandOffSettingDetailsActivity.SEARCH_INDEX_DATA_PROVIDER.getNonIndexableKeys(app);
        assertTrue(hidden.toString(), hidden.containsAll(byKey.keySet()));
    }
}
