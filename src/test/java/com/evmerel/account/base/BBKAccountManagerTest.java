/*
 * Checks the account manager's signed-out state and how it changes after a login. Before signing
 * in, it reports no login, no openid and no user name, and a photo request answers with status -1.
 * After accountLogin and a drain of the main looper, it reports the user and an openid, and the
 * registered listener has received exactly one update.
 */
package com.evmerel.account.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BBKAccountManagerTest {
    @Test
    public void signedOutUntilTheTestSignsIn() {
        BBKAccountManager manager = BBKAccountManager.getInstance(RuntimeEnvironment.getApplication());
        List<Account[]> updates = new ArrayList<>();
        // The listener is registered before the login, so the single update it records can only
        // come from accountLogin.
        manager.registBBKAccountsUpdateListener(updates::add);
        assertFalse(manager.isLogin());
        assertNull(manager.getOpenid());
        assertNull(manager.getUserName());

        // A one-element array lets the anonymous listener write the status. It starts at 0, so the
        // -1 check right after the call passes only if a callback ran before getAccountPhoto
        // returned.
        int[] photoStat = {0};
        manager.getAccountPhoto(new OnAccountPhotoDataListener() {
            @Override
            public void onPhotoError(int stat, String msg) {
                photoStat[0] = stat;
            }

            @Override
            public void onPhotoLoad(int stat, String data) {
                photoStat[0] = stat;
            }
        });
        assertEquals(-1, photoStat[0]);

        manager.accountLogin("alice", "secret", null, null);
        // Drains the main looper's queue before the checks, so any work the login posted there has
        // run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isLogin());
        assertEquals("alice", manager.getUserName(true));
        assertNotNull(manager.getOpenid());
        assertEquals(1, updates.size());
        assertEquals("alice", updates.get(0)[0].name);
    }
}
