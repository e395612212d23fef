/*
 * Runs the dual-connect provider through ContentResolver URIs. The tests bulk-insert switch rows
 * and state-share rows, then query them by device, by name or by both, and delete them by device
 * or by device and key. Switch writes are read only after waitForWrites() or a polling loop.
 * State-share writes are read straight away. Unknown paths and malformed device ids must yield a
 * null cursor or a zero count.
 */
package com.vivo.handoff.setting.core.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dual-connect provider, as the manifest declares it: switches and state shares written in
 * bulk are read back by device and key, and removed by device.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffDualProviderTest {
    /**
     * Authority of the dual provider; every path below is appended to it.
     */
    private static final String BASE = "content://com.vivo.handoff.dual.settings/";
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds one switch row in which only device, name and value vary. The status, the two types
     * and the time are fixed.
     */
    private static ContentValues dualSwitch(String device, String name, int value) {
        ContentValues values = new ContentValues();
        values.put("device_id", device);
        values.put("dual_switch_name", name);
        values.put("dual_switch", value);
        values.put("switch_status", 1);
        values.put("switch_type", 1);
        values.put("device_type", 2);
        values.put("update_time", 1L);
        return values;
    }

    /**
     * Closes the cursor once its rows are counted, so repeated queries leave no cursors open.
     */
    private static int count(Cursor cursor) {
        try (Cursor c = cursor) {
            return c.getCount();
        }
    }

    /**
     * Twenty rounds of a 20 ms sleep followed by a main looper drain, to give the bulk switch
     * writes time to land.
     */
    private static void waitForWrites() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void switchesWrittenInBulkAreReadByDeviceAndRemoved() throws Exception {
        ContentValues[] rows = {dualSwitch("dev1", "clip", 1), dualSwitch("dev1", "call", 0), dualSwitch("dev2", "clip", 1)};
        // bulkInsert reports all 3 rows at once, but the rows are only read after waiting.
        assertEquals(3, mResolver.bulkInsert(Uri.parse(BASE + "handoff_dual_switch_service/update_switch"), rows));
        waitForWrites();
        // dev1 holds two rows, clip and call.
        assertEquals(2, count(mResolver.query(Uri.parse(BASE + "handoff_dual_switch_service/dd/dev1"), null, null, null, null)));
        // The dsn query parameter selects by switch name: clip exists for dev1 and dev2, so 2.
        assertEquals(2, count(mResolver.query(Uri.parse(BASE + "handoff_dual_switch_service/dsn/x?dsn=clip"), null, null, null, null)));

        // Writing a switch again updates its row.
        mResolver.bulkInsert(Uri.parse(BASE + "handoff_dual_switch_service/update_switch"), new ContentValues[]{dualSwitch("dev1", "clip", 0)});
        waitForWrites();
        // dd and dsn together narrow the result to the single dev1 clip row. Its value must now be
        // 0, not 1, so the earlier write was updated rather than duplicated.
        try (Cursor cursor = mResolver.query(Uri.parse(BASE + "handoff_dual_switch_service/dd_dsn/x?dd=dev1&dsn=clip"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("dual_switch")));
        }

        // The delete is seen by the very next query without any wait.
        mResolver.delete(Uri.parse(BASE + "handoff_dual_switch_service/d_switch_dd/dev1"), null, null);
        assertEquals(0, count(mResolver.query(Uri.parse(BASE + "handoff_dual_switch_service/dd/dev1"), null, null, null, null)));
        // 3 rows, with the rewrite adding none, minus dev1's 2 leaves only dev2 clip: 1.
        assertEquals(1, count(mResolver.query(Uri.parse(BASE + "handoff_dual_switch_service/all"), null, null, null, null)));
    }

    @Test
    public void deletingADevicesSwitchesReportsTheRowsDeleted() throws Exception {
        mResolver.bulkInsert(Uri.parse(BASE + "handoff_dual_switch_service/update_switch"),
                new ContentValues[]{dualSwitch("dev3", "clip", 1), dualSwitch("dev3", "call", 0)});
        Uri device = Uri.parse(BASE + "handoff_dual_switch_service/dd/dev3");
        // Polls for up to 30 s until both rows are visible, so the delete count does not depend on
        // write timing.
        long end = System.currentTimeMillis() + 30000;
        while (count(mResolver.query(device, null, null, null, null)) < 2 && System.currentTimeMillis() < end) {
            waitForWrites();
        }
        // delete returns the number of rows removed for the device.
        assertEquals(2, mResolver.delete(Uri.parse(BASE + "handoff_dual_switch_service/d_switch_dd/dev3"), null, null));
    }

    @Test
    public void stateSharesAreKeptOnePerDeviceAndKey() {
        ContentValues share = new ContentValues();
        share.put("vaid", "v1");
        share.put("deviceId", "dev1");
        share.put("stateShareKey", "battery");
        share.put("stateShareValue", "80");
        // The same device and key are written twice, 80 and then 75, with no wait in between.
        mResolver.bulkInsert(Uri.parse(BASE + "handoff_state_share_service/update_state_share"), new ContentValues[]{share});
        share.put("stateShareValue", "75");
        mResolver.bulkInsert(Uri.parse(BASE + "handoff_state_share_service/update_state_share"), new ContentValues[]{share});
        try (Cursor cursor = mResolver.query(Uri.parse(BASE + "handoff_state_share_service/key/battery"), null, null, null, null)) {
            // One row per device and key, holding the later value.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("75", cursor.getString(cursor.getColumnIndexOrThrow("stateShareValue")));
        }
        // The delete is addressed by dd and key query parameters and removes the single row.
        assertEquals(1, mResolver.delete(Uri.parse(BASE + "handoff_state_share_service/d_state_share/x?dd=dev1&key=battery"), null, null));
        assertEquals(0, count(mResolver.query(Uri.parse(BASE + "handoff_state_share_service/key/battery"), null, null, null, null)));
    }

    @Test
    public void unknownPathsAndBadDeviceIdsAreRefused() {
        assertNull(mResolver.query(Uri.parse(BASE + "no_such_path"), null, null, null, null));
        // %20 decodes to a space, and a device id containing it gets a null cursor.
        assertNull(mResolver.query(Uri.parse(BASE + "handoff_dual_switch_service/dd/bad%20id"), null, null, null, null));
        // An unknown path inserts nothing and reports 0.
        assertEquals(0, mResolver.bulkInsert(Uri.parse(BASE + "no_such_path"), new ContentValues[]{new ContentValues()}));
    }
}
