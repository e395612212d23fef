/*
 * Room queries over the BoundDevice table: list reads ordered by sort, a lookup by device id, a
 * whole-row upsert, a sort change, and deletes by device or by package.
 */
package com.vivo.handoff.core.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;

import java.util.List;

/**
 * The bound-device table, kept in the user's order (the sort column).
 */
@Dao
public interface BoundDeviceDao {
    @Query("SELECT * FROM BoundDevice ORDER BY sort ASC")
    List<BoundDevice> getAll();

    /**
     * Returns the first matching row, or null when no row matches.
     */
    @Query("SELECT * FROM BoundDevice WHERE deviceId = :deviceId")
    BoundDevice findByDeviceId(String deviceId);

    @Query("SELECT * FROM BoundDevice WHERE pkgName = :pkgName ORDER BY sort ASC")
    List<BoundDevice> findByPkgName(String pkgName);

    /**
     * A conflicting row is replaced whole, so any field left at its default on device overwrites
     * the stored value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(BoundDevice device);

    /**
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    @Query("UPDATE BoundDevice SET sort = :sort WHERE deviceId = :deviceId")
    int updateSort(int sort, String deviceId);

    @Query("DELETE FROM BoundDevice WHERE deviceId = :deviceId")
    int deleteByDeviceId(String deviceId);

    @Query("DELETE FROM BoundDevice WHERE pkgName = :pkgName")
    int deleteByPkgName(String pkgName);
}
