/*
 * Starts the Help activity with a one_touch extra, then checks the opening words of the text view
 * and the centre text of the title bar against the English resources.
 */
package com.vivo.handoff.setting.help.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.vivo.handoff.setting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Help screen opens on its text, titled Help.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSettingHelpActivityTest {

    @Test
    public void opensOnTheHelpText() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before findViewById reads the views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandOffSettingHelpActivity.class)
                .putExtra("one_touch", "pass");
        HandOffSettingHelpActivity activity = Robolectric.buildActivity(HandOffSettingHelpActivity.class, intent).setup().get();
        TextView about = activity.findViewById(R.id.handoff_about_tv);
        assertTrue(about.getText().toString().startsWith("Multi-device link connects"));
        assertEquals("Help", ((com.vivo.vivotitleview.BbkTitleView) activity.findViewById(R.id.bbk_title_view))
                .getCenterView().getText().toString());
    }
}
