/*
 * Application lifecycle hook that sets up the handoff settings process. onCreate stores the
 * Application in a static field read through getApplication, then sets up logging, BLE, account
 * session, the settings bridge, tracker configs, any-where control, NFC, device state, activity
 * tracking and statistics in that order. onTerminate releases those that have release calls, and
 * several are reached again through getInstance(getApplication()), so the static field must still
 * hold the Application then.
 */
package com.vivo.handoff.setting;

import android.app.Application;
import android.webkit.WebView;

import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.core.component.ComponentChecker;
import com.vivo.handoff.core.executor.AppContext;
import com.vivo.handoff.core.init.AppInitializer;
import com.vivo.handoff.core.manager.AccountSession;
import com.vivo.handoff.core.statistics.StatisticsManager;
import com.vivo.handoff.core.util.ActivityLifecycleTracker;
import com.vivo.handoff.core.util.ApplicationHolder;
import com.vivo.handoff.setting.business.SettingModuleBridge;
import com.vivo.handoff.setting.center.device.ConnectCenterDeviceStateImpl;
import com.vivo.handoff.setting.core.nfc.VivoNfcAdapter;
import com.vivo.handoff.setting.set.model.AnyWhereControlHelper;
import com.vivo.handoff.trackerConfig.TrackerConfigHelper;
import com.vivo.handoff.trackerConfig.TrackerConfigHelperEx;
import com.vivo.obvezo.app.EmptyLifecycleCallback;

public class HandOffSetUIApplication extends EmptyLifecycleCallback {

    private static volatile Application sApplication;
    private static final String LOG_PREFIX = "HandOff";
    private static final String LOG_TAG = "HandoffApplication";
    private ActivityLifecycleTracker lifecycleCallbacks;

    public static Application getApplication() {
        return sApplication;
    }

    private void initEasyLog() {
        EasyLog.setPrefix(LOG_PREFIX);
        EasyLog.setLevel(3);
    }

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
        // Assigned through this, but the field is static, so every later call in this class,
        // onTerminate included, reads this one Application.
        this.sApplication = application;
        ApplicationHolder.init(sApplication);
        initEasyLog();
        BleManager.init(sApplication);
        AccountSession.init(sApplication);
        // Other modules switch handoff items through this bridge's in-process broadcasts.
        SettingModuleBridge.getInstance(sApplication).register();
        TrackerConfigHelper.getInstance().init(sApplication);
        TrackerConfigHelperEx.getInstance().setHandler(AppContext.getInstance().getHandler());
        TrackerConfigHelperEx.getInstance().init(sApplication);
        AnyWhereControlHelper.getInstance().init(sApplication);
        VivoNfcAdapter.init(sApplication);
        ConnectCenterDeviceStateImpl.getInstance(sApplication).init();
        // The null check keeps a repeated onCreate on the same object from registering a second
        // tracker.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityLifecycleTracker();
            sApplication.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Gives WebView a per-process data directory suffix; Android requires this before any
        // WebView is created in the process, so it must stay ahead of code that may create one.
        WebView.setDataDirectorySuffix("com.vivo.handoff");
        ComponentChecker.check(sApplication);
        AppInitializer.init(sApplication);
        StatisticsManager.getInstance().attach(sApplication);
    }

    @Override
    public void onTerminate() {
        TrackerConfigHelper.getInstance().release();
        TrackerConfigHelperEx.getInstance().release();
        AnyWhereControlHelper.getInstance().release();
        SettingModuleBridge.getInstance(getApplication()).unregister();
        ConnectCenterDeviceStateImpl.getInstance(getApplication()).release();
        VivoNfcAdapter.getInstance().release();
        // Unregistered and nulled so a repeated onTerminate skips this step.
        if (lifecycleCallbacks != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        StatisticsManager.getInstance().detach(getApplication());
        EasyLog.d(LOG_TAG, "=== onTerminate() ===");
        // Runs after every module has been released.
        super.onTerminate();
    }
}
