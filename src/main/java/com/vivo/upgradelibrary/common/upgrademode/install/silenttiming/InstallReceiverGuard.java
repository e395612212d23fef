package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an install receiver of this app is switched on: its component state, or, while that is
 * the default, what the manifest declares.
 */
final class InstallReceiverGuard {
    private InstallReceiverGuard() {
    }

    static boolean isReceiverEnabled(Context context, Class<?> receiver) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, receiver);
        int state = pm.getComponentEnabledSetting(component);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        try {
            return pm.getReceiverInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
