/*
 * Installs a package whose metadata carries handoff app id 60001. It then filters a level 1 header
 * and two level 2 rows of group 1: an app row naming that package and id, and a setting row. All
 * three must survive and come back as the same objects in input order.
 */
package com.vivo.handoff.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filtering keeps the order the list came in: a group header stays above its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffSetFilterTest {
    private static final String PKG = "com.example.handoffapp";

    /**
     * Every item gets group 1 so the header and both rows belong to one group; the test passes
     * level 1 for the header and level 2 for the rows.
     */
    private static <T extends HandoffBaseSet> T item(T set, long level) {
        set.setGroupId(1);
        set.setLevel(level);
        return set;
    }

    @Test
    public void filterKeepsHeaderAndRowOrder() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("vivo.handoff.app.id", 60001);
        shadowOf(app.getPackageManager()).installPackage(info);
        HandOffSetting header = item(new HandOffSetting(), 1);
        HandOffAppSet appRow = item(new HandOffAppSet(), 2);
        // The id and package match the installed package's metadata (60001), the case in which the
        // test expects the app row to be kept.
        appRow.setAppId("60001");
        appRow.setAppPackage(PKG);
        HandOffSetting settingRow = item(new HandOffSetting(), 2);

        List<HandoffBaseSet> shown = HandOffSetFilter.getInstance()
                .filter(app, new ArrayList<>(Arrays.asList(header, appRow, settingRow)));
        // A size of 3 shows nothing was dropped; the assertSame checks show nothing was reordered
        // or replaced by a copy.
        assertEquals(3, shown.size());
        assertSame(header, shown.get(0));
        assertSame(appRow, shown.get(1));
        assertSame(settingRow, shown.get(2));
    }
}
