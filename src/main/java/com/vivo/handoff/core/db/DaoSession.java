/*
 * Holds one greenDAO DAO per dual-connect entity over a single Database. Each DAO is registered by
 * its entity class, so session-level calls reach the right one. Every DAO is configured with no
 * identity scope, so each load builds fresh entity objects. createAllTables is static and needs no
 * session; it has to run on the Database before any DAO queries a table.
 */
package com.vivo.handoff.core.db;

import com.vivo.handoff.setting.core.entity.bean.DualAppDao;
import com.vivo.handoff.setting.core.entity.bean.DualSwitchDao;
import com.vivo.handoff.setting.core.entity.bean.HandOffStateShareDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO session over the dual-connect tables: dual apps, dual switches and state shares.
 */
public class DaoSession extends AbstractDaoSession {
    private final DualAppDao mDualAppDao;
    private final DualSwitchDao mDualSwitchDao;
    private final HandOffStateShareDao mHandOffStateShareDao;

    public DaoSession(Database db) {
        super(db);
        // Each DAO gets its own DaoConfig from config(), and the session is passed in so the DAO
        // can reach it.
        mDualAppDao = new DualAppDao(config(db, DualAppDao.class), this);
        mDualSwitchDao = new DualSwitchDao(config(db, DualSwitchDao.class), this);
        mHandOffStateShareDao = new HandOffStateShareDao(config(db, HandOffStateShareDao.class), this);
        registerDao(com.vivo.handoff.setting.core.entity.bean.DualApp.class, mDualAppDao);
        registerDao(com.vivo.handoff.setting.core.entity.bean.DualSwitch.class, mDualSwitchDao);
        registerDao(com.vivo.handoff.setting.core.entity.bean.HandOffStateShare.class, mHandOffStateShareDao);
    }

    private static DaoConfig config(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // IdentityScopeType.None turns off greenDAO's entity cache. Loading the same row twice
        // gives two separate objects, and no cached copy outlives a delete.
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    /**
     * Creates the three tables when they are missing.
     */
    public static void createAllTables(Database db) {
        // The true argument adds IF NOT EXISTS, so on a database that already has the tables this
        // leaves them and their rows untouched.
        DualAppDao.createTable(db, true);
        DualSwitchDao.createTable(db, true);
        HandOffStateShareDao.createTable(db, true);
    }

    public DualAppDao getDualAppDao() {
        return mDualAppDao;
    }

    public DualSwitchDao getDualSwitchDao() {
        return mDualSwitchDao;
    }

    public HandOffStateShareDao getHandOffStateShareDao() {
        return mHandOffStateShareDao;
    }
}
