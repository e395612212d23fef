/*
 * Registers a content observer through HandOffSettingTools.observerSyncEnable, announces a change
 * of KEY_HANDOFF_SETTING through ContentProviderTools.notifyHandoffSetting, and checks the
 * observer ran.
 */
package com.vivo.handoff.setting.core.tools;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.ContentObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The sync-setting listener hears a change of the sync key, as the settings DB announces it.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSettingToolsTest {
    @Test
    public void syncListenerHearsTheSyncKey() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean changed = new AtomicBoolean();
        // A null handler makes dispatch call onChange directly instead of posting it, which lets
        // the assertion below read the flag with no looper step.
        HandOffSettingTools.observerSyncEnable(app, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed.set(true);
            }
        });
        ContentProviderTools.notifyHandoffSetting(app, HandOffSettingTools.KEY_HANDOFF_SETTING);
        assertTrue(changed.get());
    }
}
