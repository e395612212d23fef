/*
 * Runs process start-up and shutdown work from lifecycle callbacks that receive the Application.
 * onCreate records the Application for getInstance, sets the log prefix and level, registers a
 * scan-result listener with a single launch handler, installs leak detection outside the analyzer
 * process, then initialises the agreement adapter, business config and upgrade SDK; onTerminate
 * releases the agreement adapter before the superclass runs.
 */
package com.vivo.handoff;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.log.LogHelper;

import com.squareup.leakcanary.LeakCanary;
import com.vivo.obvezo.app.EmptyLifecycleCallback;
import com.vivo.handoff.commonutil.CommonUtil;
import com.vivo.handoff.connectbase.launch.HandOffSettingServiceLaunch;
import com.vivo.handoff.connectbase.scan.ScanResultHelper;
import com.vivo.handoff.dock.HandOffBizConfigHelper;
import com.vivo.handoff.service.agreement.HandOffAgreementAdapterManager;
import com.vivo.handoff.setting.update.VivoBaseUpgrageModleHelper;

import java.util.Collections;

public class HandoffApplication extends EmptyLifecycleCallback {
    /**
     * Null until onCreate runs; volatile so other threads see the assignment.
     */
    private static volatile Application Instance;
    private static final String TAG = "HandoffApplication";
    private static final String EASY_LOG_PREFIX = "HandOff";

    public static Application getInstance() {
        return Instance;
    }

    private void initEasyLog() {
        LogHelper.setTagPrefix(EASY_LOG_PREFIX);
        LogHelper.setLogLevel(Log.DEBUG);
    }

    private void initLeakCanary(Application application) {
        // Skips the leak analyzer's own process so leak detection is installed only in the app's
        // processes.
        if (!LeakCanary.isInAnalyzerProcess((Context) application)) {
            LeakCanary.install(application);
        }
    }

    @Override
    public void onCreate(Application app) {
        super.onCreate(app);
        // Stored before the initialisation below, so getInstance already returns it while those
        // calls run.
        Instance = app;
        initEasyLog();
        ScanResultHelper scanResultHelper = new ScanResultHelper(app, Collections.singletonList(new HandOffSettingServiceLaunch()));
        scanResultHelper.registerListener();
        initLeakCanary(app);
        CommonUtil.getIsPadFromSP();
        HandOffAgreementAdapterManager.getInstance().onInit(app);
        HandOffBizConfigHelper.init(app);

        //升级sdk
        VivoBaseUpgrageModleHelper.initSDK(app);
    }

    @Override
    public void onTerminate() {
        HandOffAgreementAdapterManager.getInstance().release();
        LogHelper.debug(TAG ,"=== onTerminate() ===");
        super.onTerminate();
    }

}
