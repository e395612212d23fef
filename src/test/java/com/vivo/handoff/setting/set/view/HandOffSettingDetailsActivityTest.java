/*
 * Tests the details screen for one setting, keyed by hoffsetting_wlan_content_syn, against the
 * settings DB and provider. setUp primes the process the way the settings process does. open()
 * builds the activity from the search intent whose fragment-args key names the row. The tests
 * cover: the row, the top card and the conditions bar; the Help link and listener removal on
 * destroy; a toggle written through to the provider; the one-touch entry; the lock-state call with
 * the top card scrolled off; a phone row whose tap reads the connection state at tap time; and a
 * toast on every tap for a secondary user.
 */
package com.vivo.handoff.setting.set.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.util.AuthManagerHolder;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.help.view.HandOffSettingHelpActivity;
import com.vivo.handoff.setting.set.view.adapter.HandOffSettingDetailsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The details screen of one setting, opened as Settings search opens it: it shows the setting's
 * row from the settings DB and what its radios need, opens Help, and a toggled switch is written
 * and read back through the settings provider.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSettingDetailsActivityTest {
    /**
     * The setting under test. open() builds the search key from it, and readEnable() reads its
     * provider row.
     */
    private static final String KEY = "hoffsetting_wlan_content_syn";
    private Application app;

    /**
     * Thirty rounds of a 20 ms sleep and a main-looper drain, about 600 ms in all, so work
     * finished on other threads and posted back is applied before the next assertion.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns column 0 of the first row of the KEY URI and asserts that the row exists. In these
     * tests 1 means on and 0 means off.
     */
    private int readEnable() {
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.vivo.handoff.settings/handoff_setting/" + KEY), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Handoff is offered (multi-device connection) and its ObveZo permission granted.
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        // The settings provider starts with the process, as on a device.
        readEnable();
        // The manager is initialised after the provider is up and before the permission flag is
        // set on it.
        HandOffSetManagerImpl.initManager(app);
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);
        // As the settings process's application delegate (HandOffSetUIApplication) does.
        BleManager.init(app);
        AccountSession.init(app);
    }

    /**
     * The intent carries the action and package that Settings search uses. Its fragment-args key
     * is the setting's key with the providerSettingDetailsSetRawData_ prefix. resolveActivity must
     * find a declared activity before the screen is built from this intent.
     */
    private ActivityController<HandOffSettingDetailsActivity> open() throws InterruptedException {
        Intent intent = new Intent("vivo.intent.action.ACTION_HANDOFF_SETTING_DETAILS").setPackage(app.getPackageName())
                .putExtra(":settings:fragment_args_key", "providerSettingDetailsSetRawData_" + KEY);
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        ActivityController<HandOffSettingDetailsActivity> controller =
                Robolectric.buildActivity(HandOffSettingDetailsActivity.class, intent).setup();
        settle();
        return controller;
    }

    /**
     * The list is laid out 1080 by 4000 px so that the holders at positions 0 and 1 both exist.
     * Any item count other than two fails here.
     */
    private VListContent settingRow(HandOffSettingDetailsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.handoff_details_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // The top card, then the setting's own row.
        assertEquals(2, list.getAdapter().getItemCount());
        return (VListContent) list.findViewHolderForAdapterPosition(1).itemView;
    }

    @Test
    public void showsTheSettingAndItsConditionsAndOpensHelp() throws Exception {
        // WLAN is forced off, so the conditions bar checked below has to ask for it.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        ActivityController<HandOffSettingDetailsActivity> controller = open();
        HandOffSettingDetailsActivity activity = controller.get();
        VListContent row = settingRow(activity);
        assertEquals(app.getString(R.string.handoff_setting_item_wlan), row.getTitleView().getText().toString());
        // The top card describes the setting.
        TextView details = ((RecyclerView) activity.findViewById(R.id.handoff_details_rv))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_top_details_tv);
        assertEquals(app.getString(R.string.handoff_top_details_wlan), details.getText().toString());
        assertTrue(((VLoadingMoveBoolButton) row.getSwitchView()).isChecked());
        // Bluetooth and WLAN are off on this host: the bar asks for both.
        TextView conditions = activity.findViewById(R.id.tv_opening_conditions);
        assertEquals(app.getString(R.string.handoff_setting_open_ble_wlan_message), conditions.getText().toString());

        // openHelpPage is called directly, not through a view click.
        activity.openHelpPage();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandOffSettingHelpActivity.class.getName(), started.getComponent().getClassName());
        controller.pause().stop().destroy();
        // The destroyed screen no longer hears the shared WLAN request helper.
        java.lang.reflect.Field listeners = AuthManagerHolder.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        // This check depends on the private field name and on the field holding a List.
        assertFalse(((List<?>) listeners.get(AuthManagerHolder.getInstance())).contains(activity));
    }

    @Test
    public void toggledSwitchIsWrittenAndReadBack() throws Exception {
        ActivityController<HandOffSettingDetailsActivity> controller = open();
        VLoadingMoveBoolButton toggle = (VLoadingMoveBoolButton) settingRow(controller.get()).getSwitchView();
        assertTrue(toggle.isChecked());

        // performClick runs the switch's own click path. After settle, both the provider and a
        // fresh DB-helper query must report the setting off.
        toggle.performClick();
        settle();
        assertFalse(toggle.isChecked());
        assertEquals(0, readEnable());
        HandOffSetting stored = HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffSet(KEY);
        assertFalse(stored.isEnable());
        controller.pause().stop().destroy();
    }

    /**
     * One touch to pass, as its search entry opens it: the presenter puts the item's row in the
     * list, floats the conditions bar and has the screen show the supported-device link.
     */
    @Test
    public void oneTouchPassFloatsItsConditionsAndShowsTheDeviceList() throws Exception {
        // Built with an explicit component instead of the search action. The key uses the
        // providerSettingDetailsRouseRawData_ prefix, not the Set prefix that open() uses.
        Intent intent = new Intent(app, HandOffSettingDetailsActivity.class)
                .putExtra(":settings:fragment_args_key", "providerSettingDetailsRouseRawData_CUSTOM_SETTING_SEARCH_RESOURCE_1008");
        ActivityController<HandOffSettingDetailsActivity> controller =
                Robolectric.buildActivity(HandOffSettingDetailsActivity.class, intent).setup();
        settle();
        HandOffSettingDetailsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.handoff_details_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        // For this entry the second conditions bar, ll_preconditions2, is shown and
        // ll_preconditions is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_preconditions2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_preconditions).getVisibility());
        TextView deviceList = activity.findViewById(R.id.support_nfc_devices2_cstv);
        assertEquals(View.VISIBLE, deviceList.getVisibility());
        // trim() drops any whitespace the view text carries around the resource string.
        assertEquals(app.getString(R.string.handoff_support_one_touch_pass_device_list), deviceList.getText().toString().trim());
        controller.pause().stop().destroy();
    }

    @Test
    public void theScreenTurningOffWhileTheTopCardIsScrolledAwayKeepsTheScreenUp() throws Exception {
        ActivityController<HandOffSettingDetailsActivity> controller = open();
        RecyclerView list = controller.get().findViewById(R.id.handoff_details_rv);
        HandOffSettingDetailsAdapter adapter = (HandOffSettingDetailsAdapter) list.getAdapter();
        // The adapter's items are copied and row 1 is appended 30 more times, 32 rows in all, so a
        // list 1000 px tall can scroll the top card off screen.
        List<HandoffBaseSet> rows = new ArrayList<>(adapter.getItems());
        rows.addAll(Collections.nCopies(30, rows.get(1)));
        adapter.setItems(rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        // After a 1000 px scroll the first visible child must not be a TopViewHolder, so the top
        // card is off screen when the lock state is set.
        list.scrollBy(0, 1000);
        assertFalse(list.getChildViewHolder(list.getChildAt(0)) instanceof HandOffSettingDetailsAdapter.TopViewHolder);

        // As the screen turns off: only the rows on screen are touched, and the list takes it.
        adapter.setLottieLockState(true);
        controller.pause().stop().destroy();
    }

    @Test
    public void thePhoneRowTapFollowsTheConnectionAtTapTime() throws Exception {
        // A ResolveInfo is registered for an intent whose action is the activity class name, so an
        // intent with that action resolves to it.
        ResolveInfo phoneSetting = new ResolveInfo();
        phoneSetting.activityInfo = new ActivityInfo();
        phoneSetting.activityInfo.packageName = "com.vivo.phonehandoff";
        phoneSetting.activityInfo.name = "com.vivo.phonehandoff.PhoneHandoffSettingActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(phoneSetting.activityInfo.name), phoneSetting);
        ActivityController<HandOffSettingDetailsActivity> controller = open();
        HandOffSettingDetailsAdapter adapter = (HandOffSettingDetailsAdapter)
                ((RecyclerView) controller.get().findViewById(R.id.handoff_details_rv)).getAdapter();
        HandOffAppSet phone = new HandOffAppSet();
        phone.setAppId("90001");
        // The phone row is bound while no phone is connected; then the phone connects.
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(false);
        // The list is cut down to the top card and a phone entry built by hand with app id 90001.
        adapter.setItems(Arrays.asList(adapter.getItems().get(0), phone));
        VListContent row = settingRow(controller.get());
        HandOffSetManagerImpl.getInstance().getConnectBasePermissionHelper().setConnectBasePermissionStatus(true);

        row.performClick();
        assertEquals(phoneSetting.activityInfo.name, shadowOf(controller.get()).getNextStartedActivity().getAction());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSubAccountIsToldOnEveryTapOfTheOpenButton() throws Exception {
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        // A second user of the device (user 10).
        ShadowProcess.setUid(10 * 100000 + 10000);
        ActivityController<HandOffSettingDetailsActivity> controller = open();
        View openButton = controller.get().findViewById(R.id.btn_opening_state_tv);
        openButton.performClick();
        openButton.performClick();
        // Two clicks must produce two toasts, so the message is not shown just once.
        assertEquals(2, ShadowToast.shownToastCount());
        controller.pause().stop().destroy();
    }
}
