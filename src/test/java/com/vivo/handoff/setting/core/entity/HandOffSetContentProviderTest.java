/*
 * Checks the read-only settings provider through its URIs. setUp sets the support property and the
 * agreed flag and marks the connect-base permission granted on the shared manager. Queries then
 * read enable values, plus permission and parent flags in the cursor extras. Unknown tables,
 * malformed keys and updates are refused, and the isSupport call follows the support property.
 */
package com.vivo.handoff.setting.core.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The read-only settings provider, as the manifest declares it, answering from the default
 * settings in default_setting_config.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSetContentProviderTest {
    /**
     * Authority of the settings provider.
     */
    private static final String BASE = "content://com.vivo.handoff.settings/";
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(mResolver, "obvezo_permission_agreed", 1);
        // The settings manager is one per process and keeps the permission it last saw.
        HandOffSetManagerImpl.initManager(RuntimeEnvironment.getApplication());
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
    }

    @Test
    public void querySettingReadsEnableWithPermissionExtras() {
        // The parent group and its child are both stored enabled, so the child reads 1 and its
        // parent flag is true.
        for (String key : new String[]{"hoffsetting_content_syn", "hoffsetting_wlan_content_syn"}) {
            com.vivo.handoff.setting.core.entity.bean.HandOffSetting setting =
                    HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffSet(key);
            setting.setEnable(true);
            HandOffSetManagerImpl.getInstance().getDBHelper().updateHandoffSetEnable(setting);
        }
        try (Cursor cursor = mResolver.query(Uri.parse(BASE + "handoff_setting/hoffsetting_wlan_content_syn"),
                null, null, null, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("enable")));
            // The permission and parent states travel in the cursor extras, not in columns.
            Bundle extras = cursor.getExtras();
            assertTrue(extras.getBoolean("key_connect_base_permission"));
            assertTrue(extras.getBoolean("key_parent_enable"));
        }
    }

    @Test
    public void unknownPathsAndBadIdsAreRefused() {
        // An unknown table and a key that fails validation both yield a null cursor.
        assertNull(mResolver.query(Uri.parse(BASE + "no_such_table/1"), null, null, null, null));
        assertNull(mResolver.query(Uri.parse(BASE + "handoff_setting/bad-key"), null, null, null, null));
        // Updates return -1 on this provider, even for a real key.
        assertEquals(-1, mResolver.update(Uri.parse(BASE + "handoff_setting/hoffsetting_app"), null, null, null));
    }

    @Test
    public void callIsSupportFollowsTheMdcProperty() {
        // The answer is computed on each call from the current property value.
        assertTrue(mResolver.call(Uri.parse(BASE), "isSupport", null, null).getBoolean("vivo.settings.support"));
        ShadowSystemProperties.override("ro.vivo.support.mdc", "0");
        // The default here is true, so a missing key cannot pass as false.
        assertFalse(mResolver.call(Uri.parse(BASE), "isSupport", null, null).getBoolean("vivo.settings.support", true));
    }
}
