/*
 * Contract for dual-switch rows on top of the shared reads: a lookup by device and switch name,
 * plus an asynchronous batch write.
 */
package com.vivo.handoff.core.network;

import com.vivo.handoff.setting.core.entity.bean.DualSwitch;

import java.util.List;

/**
 * Writes of the dual switches.
 */
public interface DualSwitchHelper extends DualQueryHelper {
    List<DualSwitch> findDualSwitches(String deviceId, String switchName);

    void insertOrUpdateDualSwitches(List<DualSwitch> dualSwitches, ResultCallback callback);
}
