/*
 * Hosts the first-level handoff settings screen. At creation it picks either the new-style layout
 * or the Os3 layout, and each layout places a different settings fragment under R.id.fragment.
 * Intents delivered later to a running instance are passed on to whichever of those fragments is
 * present. The static provider exposes this screen to settings search indexing.
 */
package com.vivo.handoff.setting.set.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.vivo.handoff.core.anim.CommonViewUtils;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.base.BaseOs5StatusBarActivity;
import com.vivo.handoff.setting.search.HandOffSettingActivitySearchProvider;
import com.vivo.handoff.setting.search.search.Indexable;

/**
 * 一级界面
 */
public class HandOffFirstLevelOs5SettingActivity extends BaseOs5StatusBarActivity {

    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER = new HandOffSettingActivitySearchProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chosen layout decides which fragment type exists, which is why onNewIntent checks
        // for both.
        if (CommonViewUtils.isNewSettingStyle(this.getApplicationContext())) {
            setContentView(R.layout.activity_hand_off_setting);
        } else {
            setContentView(R.layout.os3_activity_hand_off_setting);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Any other fragment, or no fragment, leaves the new intent unhandled here.
        if (fragment instanceof HandOffSettingFragment) {
            ((HandOffSettingFragment) fragment).handleNewIntent(intent);
        } else if (fragment instanceof Os3HandOffSettingFragment) {
            ((Os3HandOffSettingFragment) fragment).onNewIntent(intent);
        }
    }

}
