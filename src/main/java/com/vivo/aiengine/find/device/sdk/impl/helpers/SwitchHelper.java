/*
 * Decides whether the scan service may run from the installed versions of two packages and a
 * secure-settings switch, and reports that decision to an ISwitchListener. The constructor reports
 * the current state at once, then reports again whenever the switch value changes or either
 * package is added, removed or replaced. Package events pass through PackageMonitor's 30-second
 * debounce. Settings and package callbacks run on the ScheduleHandler thread, while the first
 * report runs on the constructing thread.
 */
package com.vivo.aiengine.find.device.sdk.impl.helpers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.vivo.aiengine.find.device.sdk.ISwitchListener;
import com.vivo.aiengine.find.device.sdk.SdkInfo;

import vivo.util.VLog;

public class SwitchHelper {

    private static final String TAG = "SwitchHelper";
    private static final String PRIVACY_SWITCH_KEY = "vivo_aie_privacy_switch";

    private ISwitchListener listener;
    private Context context;
    private ContentObserver mSettingObserver;
    /**
     * Last seen switch value, -1 when the setting is absent; used only to filter observer
     * callbacks that bring no change.
     */
    private int switchValue;
    private Handler handler;
    /**
     * Reads the context field only when a package event arrives, which is after the constructor
     * has assigned it.
     */
    private PackageMonitor.PackageChangeListener packageListener = new PackageMonitor.PackageChangeListener() {
        @Override
        public void onPackageChanged() {
            if (listener != null) {
                listener.onSwitchChange(isScanServiceEnable(context));
            }
        }
    };

    private PackageMonitor packageMonitor;

    public SwitchHelper(ISwitchListener listener, Context context) {
        this.context = context.getApplicationContext();
        this.listener = listener;

        this.handler = ScheduleHandler.getHandler();
        switchValue = Settings.Secure.getInt(this.context.getContentResolver(), PRIVACY_SWITCH_KEY, -1);
        packageMonitor = new PackageMonitor(this.context, packageListener);

        mSettingObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                int newValue = Settings.Secure.getInt(SwitchHelper.this.context.getContentResolver(), PRIVACY_SWITCH_KEY, -1);
                VLog.i(TAG, "newValue === " + newValue);
                // Comparing with the cached value ignores callbacks where the number did not
                // change, such as a write of the same value.
                if (switchValue != newValue) {
                    switchValue = newValue;
                    SwitchHelper.this.listener.onSwitchChange(isScanServiceEnable(SwitchHelper.this.context));
                }
            }
        };
        // Descendant URIs are not watched, so only this one key triggers the observer.
        this.context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(PRIVACY_SWITCH_KEY),
                false,
                mSettingObserver);
        // This first report is made synchronously before package monitoring starts, so the
        // listener gets the initial state before any package-driven report.
        this.listener.onSwitchChange(isScanServiceEnable(this.context));
        packageMonitor.register();
    }


    private static boolean isAieVersionSupported(Context context) {
        return isVersionSupported(context, 24801, "com.vivo.aiengine");
    }

    private static boolean isVersionSupported(Context context, long extVersion, String pkgName) {
        long verCode = 0;
        boolean includeExtVersion = false;
        boolean isInstalled;
        // 1. check app exists
        isInstalled = SdkInfo.isPackageExist(context, pkgName);
        if (isInstalled) {
            // 2. check app version
            verCode = SdkInfo.getVersionCodeByPkg(context, pkgName);
            // Example: an installed version of 24800 against 24801 gives false, while 24801 or
            // higher gives true; a missing package leaves verCode at 0 in the log line.
            includeExtVersion = verCode >= extVersion;
        } else {
            Log.w(TAG, pkgName + " is not exist");
        }
        final boolean supported = isInstalled && includeExtVersion;
        Log.i(TAG, "isVersionSupportTWS = " + pkgName + ", support = " + supported
                + ", [ app exist = " + isInstalled
                + ", app version = " + verCode
                + ", include scan feature Ver = " + extVersion
                + "]");
        return supported;
    }

    private static boolean isObvezoSupported(Context context) {
        return isVersionSupported(context, 1142, "com.vivo.obvezo");
    }

    public static boolean isAieSwitchEnabled(Context context) {
        int switch_value = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), PRIVACY_SWITCH_KEY, -1);
        // A missing setting reads as -1, so only an explicit 0 disables the switch.
        return switch_value != 0;
    }

    /**
     * When obvezo is installed, only its version (at least 1142) decides, and the AIE switch is
     * ignored. Otherwise, AIE needs version 24801 or later and a switch value other than 0. A null
     * context throws.
     */
    public static boolean isScanServiceEnable(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context applicationContext = context.getApplicationContext();
        boolean scanServiceEnable = true;
        // 1. Check ObveZo apk exists
        if (SdkInfo.isPackageExist(context, "com.vivo.obvezo")) {
            // Obvezo Exists.
            // 2. Check Conbase version
            if (!isObvezoSupported(applicationContext)) {
                scanServiceEnable = false;
                VLog.i(TAG, "Obvezo exist, but not support!");
            } else {
                VLog.i(TAG, "Obvezo support!");
            }
        } else {
            // Obvezo Not Exists,
            // 3.1 Check AIE version
            if (!isAieVersionSupported(context)) {
                scanServiceEnable = false;
            } else {
                // 3.2 Check switch status
                if (!isAieSwitchEnabled(applicationContext)) {
                    scanServiceEnable = false;
                    VLog.i(TAG, "Aie switch is disable!");
                } else {
                    VLog.i(TAG, "Aie switch is enable!");
                }
            }

        }
        Log.i(TAG, "isScanServiceEnable ? " + scanServiceEnable);
        return scanServiceEnable;
    }

}
