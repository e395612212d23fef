/*
 * Hosts the first-level setting screen: on creation it asks the helper to set the screen
 * orientation, then inflates the shared settings layout. It also exposes a static search index
 * provider of the same type used by the other settings activity.
 */
package com.vivo.handoff.setting.set.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.search.HandOffSettingActivitySearchProvider;
import com.vivo.handoff.setting.search.search.Indexable;
import com.vivo.handoff.setting.set.tools.ScreenOrientationUtil;

public class HandOffFirstLevelSettingActivity extends AppCompatActivity {

    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER = new HandOffSettingActivitySearchProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.requsetOrientation(this);
        setContentView(R.layout.activity_hand_off_setting);
    }
}
