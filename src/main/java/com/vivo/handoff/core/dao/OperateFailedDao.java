package com.vivo.handoff.core.dao;

import androidx.room.Dao;

/**
 * The OperateFailed table's DAO. The program reads and writes no row of it yet.
 */
@Dao
public interface OperateFailedDao {
}
