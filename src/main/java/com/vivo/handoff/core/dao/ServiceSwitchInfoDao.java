package com.vivo.handoff.core.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.vivo.obvezo.connectcenter.db.bean.ServiceSwitchInfo;

import java.util.List;

/**
 * Per-device service switches, one row per device and service. A bound device's rows go with it
 * when it is unbound.
 */
@Dao
public interface ServiceSwitchInfoDao {
    @Query("SELECT * FROM ServiceSwitchInfo")
    List<ServiceSwitchInfo> getAll();

    @Query("SELECT * FROM ServiceSwitchInfo WHERE deviceId = ?")
    List<ServiceSwitchInfo> findByDeviceId(String deviceId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(ServiceSwitchInfo info);

    @Query("DELETE FROM ServiceSwitchInfo WHERE deviceId = ?")
    int deleteByDeviceId(String deviceId);
}
