/*
 * Filter for entries annotated with IDs 70001 and 80001. Enablement requires a fixed companion
 * package to be installed and the default to be true, and visibility reuses that check with the
 * visibility default.
 */
package com.vivo.handoff.setting.set.tools.filteritem;

import android.content.Context;

import androidx.annotation.NonNull;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.tools.AppTools;

/**
 * 跨屏浏览应用筛选
 */
@HandOffItemAnnotation(appIds = {"70001", "80001"})
public class ViewAcrossDeviceCheckAppItem implements ICheckHandOffAppItem {
    @Override
    public boolean checkItemEnable(@NonNull Context context, @NonNull HandOffAppSet item, boolean defaultEnable) {
        // Because && short-circuits, the default is evaluated only when the package is installed;
        // otherwise the result is false whatever the default.
        return AppTools.isAppInstall(context, "com.vivo.vdfs") && defaultEnable;
    }

    @Override
    public boolean checkItemVisible(@NonNull Context context, @NonNull HandOffAppSet item, boolean defaultVisisble) {
        return checkItemEnable(context,item,defaultVisisble);
    }
}
