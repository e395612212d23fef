package com.vivo.handoff.core.dao;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * Per-device service switches. A bound device's rows go with it when it is unbound.
 */
@Dao
public interface ServiceSwitchInfoDao {
    @Query("DELETE FROM ServiceSwitchInfo WHERE deviceId = ?")
    int deleteByDeviceId(String deviceId);
}
