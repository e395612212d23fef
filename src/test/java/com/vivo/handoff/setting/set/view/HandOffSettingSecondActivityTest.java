package com.vivo.handoff.setting.set.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The second-level screen opened on the app group lists that group's apps from the settings DB,
 * titled by the group.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSettingSecondActivityTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The settings process as on an MDC device with the email app installed (app 40001). */
    private static Application startSettingsProcessWithEmailInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // A multi-device (MDC) build whose ObveZo permission was agreed to.
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        // The settings provider starts with the process, as on a device.
        app.getContentResolver().query(android.net.Uri.parse("content://com.vivo.handoff.settings/handoff_app_setting/1"),
                null, null, null, null).close();
        HandOffSetManagerImpl.initManager(app);
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        // As the settings process's application delegate (HandOffSetUIApplication) does.
        BleManager.init(app);
        AccountSession.init(app);

        // The email app is installed and says it hands off (as app 40001).
        ApplicationInfo email = new ApplicationInfo();
        email.packageName = "com.vivo.email";
        // Its label resource (a package without resources of its own: one of the framework's).
        email.labelRes = android.R.string.unknownName;
        email.metaData = new Bundle();
        email.metaData.putInt("vivo.handoff.app.id", 40001);
        PackageInfo emailPackage = new PackageInfo();
        emailPackage.packageName = email.packageName;
        emailPackage.applicationInfo = email;
        shadowOf(app.getPackageManager()).installPackage(emailPackage);
        return app;
    }

    @Test
    public void listsTheAppsOfTheGroupItOpensOn() throws Exception {
        Application app = startSettingsProcessWithEmailInstalled();
        Intent intent = new Intent(app, HandOffSettingSecondActivity.class)
                .putExtra(":settings:fragment_args_key", "hoffsetting_app");
        HandOffSettingSecondActivity activity = Robolectric.buildActivity(HandOffSettingSecondActivity.class, intent)
                .setup().get();
        settle();
        assertEquals("Apps that hand off",
                ((VToolbar) activity.findViewById(R.id.bbk_second_title_view)).getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.handoff_second_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((VListContent) list.getChildAt(i)).getTitleView().getText().toString());
        }
        assertTrue(titles.toString(), titles.contains(app.getString(android.R.string.unknownName)));
    }

    @Test
    public void opensOnAnItemTitledByItsOwnGroup() throws Exception {
        // The installed email app puts the app group first.
        Application app = startSettingsProcessWithEmailInstalled();

        // The SMS share item follows its group's row (content sync), which is not the first group.
        Intent intent = new Intent(app, HandOffSettingSecondActivity.class)
                .putExtra(":settings:fragment_args_key", "hoffsetting_sms_share");
        HandOffSettingSecondActivity activity = Robolectric.buildActivity(HandOffSettingSecondActivity.class, intent)
                .setup().get();
        settle();
        assertEquals("Content sync",
                ((VToolbar) activity.findViewById(R.id.bbk_second_title_view)).getTitle().toString());
    }
}
