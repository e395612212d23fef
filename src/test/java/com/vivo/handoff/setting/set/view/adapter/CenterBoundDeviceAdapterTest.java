package com.vivo.handoff.setting.set.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.recycler.BoundDeviceViewHolder;
import com.vivo.handoff.setting.center.device.BoundDeviceTypeEnum;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A bound device row names the device and says what kind of device it is; the kind comes from the
 * device's type, tertiary and secondary type, first match in the enum's order.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterBoundDeviceAdapterTest {

    private static BoundDeviceInfo device(String name, String type, int tertiary, int secondary) {
        BoundDeviceInfo info = new BoundDeviceInfo(name, name, type);
        info.setTertiaryType(tertiary);
        info.setSecondaryType(secondary);
        return info;
    }

    @Test
    public void aRowSaysTheDeviceNameAndItsType() {
        Application app = RuntimeEnvironment.getApplication();
        AccountSession.init(app);
        CenterBoundDeviceAdapter adapter = new CenterBoundDeviceAdapter(Arrays.asList(
                device("Living room", "TV", 0, 0), device("My watch", "WATCH", 0, 2)));
        FrameLayout parent = new FrameLayout(app);

        BoundDeviceViewHolder tv = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(tv, 0);
        assertEquals("Living room", tv.listContent.getTitleView().getText().toString());
        assertEquals("Living room TV", tv.listContent.getTitleView().getContentDescription().toString());
        // A TV opens no details; it can be removed from the list.
        assertFalse(tv.listContent.isClickable());
        assertEquals(View.VISIBLE, tv.deleteButton.getVisibility());

        BoundDeviceViewHolder watch = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(watch, 1);
        assertEquals("My watch Watch", watch.listContent.getTitleView().getContentDescription().toString());
        // A watch opens its details and stays in the list.
        assertTrue(watch.listContent.isClickable());
        assertEquals(View.VISIBLE, watch.listContent.getArrowView().getVisibility());
        assertEquals(View.GONE, watch.deleteButton.getVisibility());
    }

    @Test
    public void theTypeIsTheFirstEntryThatMatchesElseItsCatchAll() {
        assertEquals(BoundDeviceTypeEnum.VIVO_ROUND_DIAL_WATCH,
                BoundDeviceTypeEnum.getBoundDeviceType(device("w", "WATCH", 0, 0)));
        assertEquals(BoundDeviceTypeEnum.APPLE_SQUARE_DIAL_WATCH,
                BoundDeviceTypeEnum.getBoundDeviceType(device("w", "WATCH", 1, 3)));
        // No specific watch entry has secondary 2: the watch catch-all takes it.
        assertEquals(BoundDeviceTypeEnum.DEFAULT_WATCH,
                BoundDeviceTypeEnum.getBoundDeviceType(device("w", "WATCH", 0, 2)));
        assertEquals(BoundDeviceTypeEnum.LAMP, BoundDeviceTypeEnum.getBoundDeviceType(device("l", "IOT", 27, 0)));
        // IOT has no catch-all, and an unknown type string is unknown.
        assertEquals(BoundDeviceTypeEnum.UNKNOW, BoundDeviceTypeEnum.getBoundDeviceType(device("x", "IOT", 999, 0)));
        assertEquals(BoundDeviceTypeEnum.UNKNOW, BoundDeviceTypeEnum.getBoundDeviceType(device("x", "TOASTER", 0, 0)));
        assertEquals(BoundDeviceTypeEnum.UNKNOW, BoundDeviceTypeEnum.getBoundDeviceType((BoundDeviceInfo) null));
    }
}
