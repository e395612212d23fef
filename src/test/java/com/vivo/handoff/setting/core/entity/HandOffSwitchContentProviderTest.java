/*
 * Checks the switch provider through its update and query URIs. setUp opens every gate: support
 * property, agreed flag, connect-base permission and multi_device_link=true. Each test then writes
 * switches and reads their effective enable value. Turning the link or the permission off must
 * mask a stored 1 as 0. A caller that is the installed com.vivo.vdfs at service version 5 still
 * reads the view switch as 1. Enabling a child also enables its group.
 */
package com.vivo.handoff.setting.core.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
 * The switch provider, as the manifest declares it: a switch written through it is read back,
 * masked while the ObveZo permission or the multi-device link is off; the cross-device service
 * (caller com.vivo.vdfs, version 5 or later) reads the view switch through the clipboard rule.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSwitchContentProviderTest {
    /**
     * Authority of the switch provider.
     */
    private static final String BASE = "content://com.vivo.handoff.settings.switch/";
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(mResolver, "obvezo_permission_agreed", 1);
        // The settings manager is one per process and keeps the permission it last saw.
        HandOffSetManagerImpl.initManager(RuntimeEnvironment.getApplication());
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        // The multi-device link must be on, or every read below would be masked to 0.
        write("multi_device_link", true);
    }

    /**
     * Returns the effective enable value of one key. The cursor must hold a row, so an unknown key
     * fails this assertion.
     */
    private int readEnable(String key) {
        try (Cursor cursor = mResolver.query(Uri.parse(BASE + "handoff_switch_setting/" + key), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(cursor.getColumnIndexOrThrow("enable"));
        }
    }

    /**
     * Writes through the update path and returns the affected count: 1 for a stored switch, 0 when
     * refused.
     */
    private int write(String key, boolean enable) {
        ContentValues values = new ContentValues();
        values.put("set_key", key);
        values.put("enable", enable);
        return mResolver.update(Uri.parse(BASE + "handoff_update_switch_setting"), values, null, null);
    }

    @Test
    public void switchWrittenIsReadBackAndMaskedByItsGates() {
        assertEquals(1, write("hoffsetting_sms_share", true));
        assertEquals(1, readEnable("hoffsetting_sms_share"));
        assertEquals(1, write("hoffsetting_sms_share", false));
        assertEquals(0, readEnable("hoffsetting_sms_share"));
        // Stored value is left at 1, so the next reads show the masking alone.
        assertEquals(1, write("hoffsetting_sms_share", true));

        assertEquals(1, write("multi_device_link", false));
        // The stored value is still 1, but the link being off forces 0.
        assertEquals(0, readEnable("hoffsetting_sms_share"));
        assertEquals(1, write("multi_device_link", true));
        assertEquals(1, readEnable("hoffsetting_sms_share"));

        // With the permission off, the stored 1 is again read as 0.
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(false);
        assertEquals(0, readEnable("hoffsetting_sms_share"));
    }

    @Test
    public void theCrossDeviceServiceSeesTheViewSwitchUnmasked() {
        PackageInfo vdfs = new PackageInfo();
        vdfs.packageName = "com.vivo.vdfs";
        vdfs.applicationInfo = new ApplicationInfo();
        vdfs.applicationInfo.packageName = "com.vivo.vdfs";
        vdfs.applicationInfo.metaData = new Bundle();
        // The version sits in the package meta-data; 5 meets the version-5-or-later rule.
        vdfs.applicationInfo.metaData.putInt("vivo.vdfs.service.version", 5);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vdfs);
        assertEquals(1, write("hoffsetting_view_across_devices", true));
        // Permission off, so an ordinary caller reads 0.
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(false);
        try (ContentProviderClient client = mResolver.acquireContentProviderClient("com.vivo.handoff.settings.switch")) {
            ContentProvider provider = client.getLocalContentProvider();
            assertEquals(0, readEnable("hoffsetting_view_across_devices"));
            // Only the calling package changes between the two reads, and the result goes from 0
            // to 1.
            shadowOf(provider).setCallingPackage("com.vivo.vdfs");
            assertEquals(1, readEnable("hoffsetting_view_across_devices"));
        }
    }

    @Test
    public void enablingAChildTurnsItsGroupOn() {
        // The group is stored off first, so the later check can see it turned back on.
        assertEquals(1, write("hoffsetting_content_syn", false));
        assertEquals(1, write("hoffsetting_wlan_content_syn", true));
        // The group becomes enabled in the database after only the child was written.
        assertTrue(HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffSet("hoffsetting_content_syn").isEnable());
        try (Cursor cursor = mResolver.query(Uri.parse(BASE + "handoff_all_app_set"), null, null, null, null)) {
            boolean groupSeen = false;
            while (cursor.moveToNext()) {
                // The all-apps listing must include the group key somewhere among its rows.
                groupSeen |= "hoffsetting_content_syn".equals(cursor.getString(cursor.getColumnIndexOrThrow("key")));
            }
            assertTrue(groupSeen);
        }
    }

    @Test
    public void unknownPathsAndBadValuesAreRefused() {
        // The update path is not queryable and returns a null cursor.
        assertNull(mResolver.query(Uri.parse(BASE + "handoff_update_switch_setting"), null, null, null, null));
        assertNull(mResolver.query(Uri.parse(BASE + "handoff_switch_setting/no_such_key"), null, null, null, null));
        assertEquals(0, mResolver.update(Uri.parse(BASE + "nothing_here"), new ContentValues(), null, null));
        ContentValues noEnable = new ContentValues();
        noEnable.put("set_key", "hoffsetting_sms_share");
        // A write without an enable value changes nothing and reports 0.
        assertEquals(0, mResolver.update(Uri.parse(BASE + "handoff_update_switch_setting"), noEnable, null, null));
    }
}
