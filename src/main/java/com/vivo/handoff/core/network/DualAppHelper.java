/*
 * Contract for dual-app rows on top of the shared reads: a synchronous lookup plus an asynchronous
 * batch write.
 */
package com.vivo.handoff.core.network;

import com.vivo.handoff.setting.core.entity.bean.DualApp;

import java.util.List;

/**
 * Writes of the dual apps.
 */
public interface DualAppHelper extends DualQueryHelper {
    List<DualApp> findDualApps(String deviceVaid, String pkgName);

    void insertOrUpdateDualApps(List<DualApp> dualApps, ResultCallback callback);
}
