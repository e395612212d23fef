/*
 * Opens the More screen, lays out its list, and checks that the first row is the privacy policy
 * entry. Tapping that row must start an intent with the privacy action, and the package manager
 * must resolve it to ServiceActivity. The company information text must not be empty. The provider
 * query and AccountSession.init run first to put the process in the state the screen reads.
 */
package com.vivo.handoff.setting.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.connbase.ServiceActivity;
import com.vivo.handoff.setting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The More screen lists the privacy documents; a tapped one opens the app's privacy page.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffMoreSettingActivityTest {

    @Test
    public void listsThePrivacyPolicyAndOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The settings provider starts with the process, as on a device.
        app.getContentResolver().query(android.net.Uri.parse("content://com.vivo.handoff.settings/handoff_app_setting/1"),
                null, null, null, null).close();
        // As the settings process's application delegate (HandOffSetUIApplication) does.
        com.vivo.handoff.core.manager.AccountSession.init(app);

        HandOffMoreSettingActivity activity = Robolectric.buildActivity(HandOffMoreSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.handoff_more_rv);
        // A RecyclerView creates no children until it is measured and laid out. Here it is 1080 px
        // wide with unbounded height, so rows are not clipped by a viewport and getChildAt(0) is
        // the first item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        TextView first = list.getChildAt(0).findViewById(R.id.title_tv);
        assertEquals("Privacy policy", first.getText().toString());

        first.performClick();
        // getNextStartedActivity returns the intent that the activity asked to start. It is null
        // if the click started nothing, and the getAction call would then throw.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("vivo.intent.action.ACTION_OBVEZO_PRIVACY_POLICY", started.getAction());
        // The app's own privacy page answers the action.
        assertEquals(ServiceActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        assertTrue(((TextView) activity.findViewById(R.id.tv_company_information)).getText().length() > 0);
    }
}
