/*
 * Base for one kind of scan, with subclasses supplying the precondition, the start and stop work,
 * and startScan. startPreScan runs a fixed chain of checks before setting the scanning flag and
 * calling onPreScan, and stopScanning calls onStopScan then clears the flag. The flag makes
 * repeated starts and stops no-ops, and an exception in either path leaves it false.
 */
package com.vivo.finddevice;

import android.content.Context;

import com.vivo.finddevice.config.ScanConfigManager;
import com.vivo.finddevice.util.IoTLog;

public abstract class ScanTask {

    private static final boolean LOG_ENABLED = true;

    protected String name;
    protected Context context;
    protected DeviceScanManager scanManager;
    protected ScanConfigManager configStore;
    protected FindDeviceNotifier notifier;

    private boolean scanning = false;

    /**
     * Wall-clock start of the current scan in milliseconds, or -1 before the first start.
     */
    protected long startTime = -1;
    protected int type;

    public ScanTask(String name, Context context, DeviceScanManager deviceScanManager, ScanConfigManager scanConfigStore, FindDeviceNotifier findDeviceNotifier, int type) {
        this.name = name;
        this.context = context;
        this.scanManager = deviceScanManager;
        configStore = scanConfigStore;
        notifier = findDeviceNotifier;
        this.type = type;
    }

    /**
     * The scan manager's runtime check for this type comes first; then the screen must be unlocked
     * unless the subclass allows background scans, which the default here does not.
     */
    private boolean checkCondition(int type) {
        if (!scanManager.checkRuntimeCondition(type)) {
            return false;
        }
        boolean scanAllowed = this.isScreenUnlocked() || this.allowsBackgroundScan();
        return scanAllowed;
    }

    protected abstract boolean checkPrecondition();

    public FindDeviceNotifier getNotifier() {
        return notifier;
    }

    protected boolean isScreenUnlocked() {
        return !scanManager.isScreenLocked();
    }

    public boolean allowsBackgroundScan() {
        return false;
    }

    /** Whether this scan kind waits for the motion sensor before scanning with the screen off. */
    public boolean isMotionSensorNeeded() {
        return false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public abstract void startScan();

    /** The screen came on; a scan kind that scans differently with the screen on overrides this. */
    protected void onScanStart() {
    }

    /** The screen went off. */
    protected void onScanEnd() {
    }

    /**
     * Checks run in order: some app depends on the SDK, the subclass precondition, not already
     * scanning, then the runtime and screen condition; any failure returns without changing state.
     */
    public void startPreScan() {
        try {
            if (!scanManager.isAppDepend()) {
                if (LOG_ENABLED) {
                    IoTLog.logVerbose(name, "no app use FindDeviceSdk, return");
                }
                return;
            }
            if (!checkPrecondition()) {
                if (LOG_ENABLED) {
                    IoTLog.logVerbose(name, "checkPrecondition return");
                }
                return;
            }
            if (scanning) {
                if (LOG_ENABLED) {
                    IoTLog.logInfo(name, "is scanning return");
                }
                return;
            }
            if (!checkCondition(type)) {
                if (LOG_ENABLED) {
                    IoTLog.logVerbose(name, "check condition  return, mType = " + type);
                }
                return;
            }
            if (LOG_ENABLED) {
                IoTLog.logInfo(name, "startPreScan");
            }
            startTime = System.currentTimeMillis();
            // The flag is set before onPreScan, so a throw from it is caught and resets the flag
            // rather than leaving a half-started scan marked active.
            scanning = true;
            onPreScan();
        } catch (Exception e) {
            scanning = false;
        }
    }

    protected abstract void onPreScan();

    protected abstract void onStopScan();

    /**
     * Stopping while idle only logs; an exception from onStopScan still clears the flag so a later
     * start is not blocked.
     */
    public void stopScanning() {
        try {
            if (!scanning) {
                if (LOG_ENABLED) {
                    IoTLog.logInfo(name, "not scanning");
                }
                return;
            }
            if (LOG_ENABLED) {
                IoTLog.logInfo(name, "stopScanning");
            }
            onStopScan();
            scanning = false;
        } catch (Exception e) {
            scanning = false;
        }
    }
}
