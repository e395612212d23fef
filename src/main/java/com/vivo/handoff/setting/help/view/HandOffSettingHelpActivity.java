/*
 * Help screen activity: on creation it applies the orientation chosen by ScreenOrientationUtil
 * before inflating the help layout.
 */
package com.vivo.handoff.setting.help.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.search.HandOffSettingHelpActivitySearchProvider;
import com.vivo.handoff.setting.search.search.Indexable;
import com.vivo.handoff.setting.set.tools.ScreenOrientationUtil;

public class HandOffSettingHelpActivity extends AppCompatActivity {

    /**
     * Provider instance that feeds this screen's entries to settings search indexing; being
     * static, it exists without any activity instance.
     */
    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER =
            new HandOffSettingHelpActivitySearchProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.requsetOrientation(this);
        setContentView(R.layout.activity_hand_off_setting_help);
    }
}
