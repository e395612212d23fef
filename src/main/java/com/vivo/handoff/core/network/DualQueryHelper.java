package com.vivo.handoff.core.network;

import android.database.Cursor;

/**
 * Reads and removals of the dual-connect tables, and the checks on what callers pass in.
 */
public interface DualQueryHelper {
    boolean isValidDeviceId(String deviceId);

    boolean isValidDeviceType(String deviceType);

    boolean isValidPkgName(String pkgName);

    boolean isValidSwitchName(String switchName);

    Cursor queryAllDualSwitches();

    Cursor queryDualSwitchesByDeviceId(String deviceId);

    Cursor queryDualSwitchesByNames(String[] names);

    Cursor queryDualSwitchesByDeviceIdAndNames(String deviceId, String[] names);

    Cursor queryAllDualApps();

    Cursor queryDualAppsByDeviceId(String deviceId);

    Cursor queryDualAppsByDeviceIdAndType(String deviceId, String deviceType);

    Cursor queryDualAppsByDeviceIdAndPkgNames(String deviceId, String[] pkgNames);

    Cursor queryDualAppsByDeviceIdTypeAndPkgs(String deviceId, String deviceType, String[] pkgNames);

    int deleteDualSwitchesByDeviceId(String deviceId);

    int deleteDualAppsByDeviceId(String deviceId);

    /**
     * Told on the main thread whether a write went through.
     */
    interface ResultCallback {
        void onResult(Boolean result);
    }
}
