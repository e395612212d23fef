package com.vivo.handoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.vivo.abe.unifiedconfig.UnifiedConfigProvider;
import com.vivo.obvezo.app.LifecycleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

/**
 * Starts the handoff process as the device does: the app's process list names this process
 * com.vivo.handoff, the connect engine answers over binder (a FakeConnectEngine), the unified-config
 * stand-in serves (the handoff-settings provider is the manifest's), the user has agreed to the
 * connect permission, and the demo handoff app (id 30001) is installed; then App's
 * LifecycleManager hands the process to HandoffApplication.
 */
public final class HandoffTestHost {
    public static final String DEMO_APP_ID = "30001";
    public static final String DEMO_PACKAGE = "com.vivo.handoffAPP1";

    private HandoffTestHost() {
    }

    public static void runIn(Application app, String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = processName;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    public static void installHandoffApp(Application app, String packageName, String appId) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = packageName;
        pkg.applicationInfo.metaData = new Bundle();
        pkg.applicationInfo.metaData.putInt("vivo.handoff.app.id", Integer.parseInt(appId));
        shadowOf(app.getPackageManager()).installPackage(pkg);
    }

    public static Application start(FakeConnectEngine engine) {
        Application app = RuntimeEnvironment.getApplication();
        runIn(app, "com.vivo.handoff");
        Intent bind = new Intent("com.vivo.obvezo.action.VIVO_CONNECT_SERVICE")
                .setComponent(new ComponentName("com.vivo.connbase", "com.vivo.connbase.VivoConnectService"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), engine);
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        ShadowSystemProperties.override("ro.vivo.support.mdc", "1");
        installHandoffApp(app, DEMO_PACKAGE, DEMO_APP_ID);
        Robolectric.setupContentProvider(UnifiedConfigProvider.class, "com.vivo.abe.unifiedconfig.provider");
        // A process starts its content providers before Application.onCreate.
        android.content.ContentProviderClient settings =
                app.getContentResolver().acquireContentProviderClient("com.vivo.handoff.settings");
        if (settings != null) {
            settings.close();
        }
        LifecycleManager.getInstance().setProcessName("com.vivo.connbase");
        LifecycleManager.getInstance().registerCallback("com.vivo.handoff", HandoffApplication.class);
        LifecycleManager.getInstance().dispatchOnCreate(app);
        settle();
        return app;
    }

    /**
     * Runs the main looper until condition holds or 30 s pass (the SDK works on its own threads),
     * and returns the condition's last value.
     */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        return condition.getAsBoolean();
    }

    /** Lets the SDK's binder threads and the main looper finish what is queued. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
