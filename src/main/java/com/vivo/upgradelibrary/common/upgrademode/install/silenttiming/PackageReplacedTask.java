package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.upgradelibrary.common.log.AppLogger;

/**
 * The work after this app's package was replaced by the upgrade: the install it waited for is
 * done, so the receiver that waited for it is switched off again.
 */
final class PackageReplacedTask implements Runnable {
    private final BroadcastReceiver receiver;
    private final Context context;

    PackageReplacedTask(BroadcastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        AppLogger.log("PackageReplacedTask", "package replaced, disable " + receiver.getClass().getSimpleName());
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, receiver.getClass()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
