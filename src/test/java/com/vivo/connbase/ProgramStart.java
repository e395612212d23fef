package com.vivo.connbase;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * The README's start command: Robolectric creates the Application named in the manifest, in the
 * main process; this prints the services it started, then opens the main settings screen (the
 * activity the settings entry's action names), lays it out and writes a picture of it to
 * target/main-settings-screen.png. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    private static final String SETTINGS_ENTRY = "vivo.intent.action.ACTION_HANDOFF_SETTING";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        ShadowApplication shadow = Shadows.shadowOf(app);
        Intent service;
        while ((service = shadow.getNextStartedService()) != null) {
            System.out.println("service started: " + service.getComponent().getClassName());
        }

        Intent entry = new Intent(SETTINGS_ENTRY).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(entry, 0);
        ActivityInfo screen = resolved.activityInfo;
        System.out.println("main settings screen: " + screen.name + " in process " + screen.processName);
        // The analytics SDK that the settings process starts talks to this machine only.
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_host_key", "127.0.0.1:9");
        startProcess(app, screen.processName);
        Activity activity = Robolectric.buildActivity(
                Class.forName(screen.name).asSubclass(Activity.class), entry).setup().get();
        // The screen loads its rows off the main thread and posts them back.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1440;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-settings-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main-settings-screen.png");
    }

    /**
     * What the host does when it starts the screen's process: installs that process's providers
     * from the manifest, then creates the Application there, which hands its lifecycle on to the
     * parts registered for that process.
     */
    private static void startProcess(Application app, String processName) throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.processName = processName;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            if (processName.equals(provider.processName)) {
                Robolectric.buildContentProvider(Class.forName(provider.name)
                        .asSubclass(ContentProvider.class)).create(provider);
            }
        }
        app.onCreate();
    }
}
