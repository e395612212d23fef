package com.vivo.handoff.core.dao;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * A bound device's extra info (service list, properties, radio states); it goes with the device.
 */
@Dao
public interface DeviceInfoExtDao {
    @Query("DELETE FROM DeviceInfoExt WHERE deviceId = ?")
    int deleteByDeviceId(String deviceId);
}
