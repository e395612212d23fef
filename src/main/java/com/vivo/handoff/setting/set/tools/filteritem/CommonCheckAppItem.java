/*
 * Default filter rule: an entry is enabled only when its package is installed and a non-empty
 * handoff app ID can be read for it through the package manager. Visibility runs the same test, so
 * a disabled entry is also hidden.
 */
package com.vivo.handoff.setting.set.tools.filteritem;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;

@HandOffItemAnnotation
public class CommonCheckAppItem implements ICheckHandOffAppItem{
    @Override
    public boolean checkItemEnable(@NonNull Context context, @NonNull HandOffAppSet item, boolean defaultEnable) {
        //应用已安装且能取到接续应用ID时可用
        boolean appInstall = AppTools.isAppInstall(context, item.getAppPackage());
        String handoffAppId = HandoffAppTools.getHandoffAppId(context.getPackageManager(), item.getAppPackage());
        return appInstall && !TextUtils.isEmpty(handoffAppId);
    }

    @Override
    public boolean checkItemVisible(@NonNull Context context, @NonNull HandOffAppSet item, boolean defaultVisisble) {
        // The visibility default is handed on as the enable default, and the enable check does not
        // read it.
        return checkItemEnable(context,item,defaultVisisble);
    }
}
