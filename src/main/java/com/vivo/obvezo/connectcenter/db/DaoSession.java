/*
 * Declares the Room database over six entity tables at schema version 9 and hands out one
 * process-wide instance through getInstance(). That instance is built lazily on the first call,
 * using the application context from App. Callers take DAOs from it, and Room supplies the
 * concrete subclass that implements the abstract accessors.
 */
package com.vivo.obvezo.connectcenter.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.vivo.connbase.App;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.connectcenter.db.bean.DeviceInfoExt;
import com.vivo.obvezo.connectcenter.db.bean.OperateFailed;
import com.vivo.obvezo.connectcenter.db.bean.Seed;
import com.vivo.obvezo.connectcenter.db.bean.ServiceSwitchInfo;
import com.vivo.obvezo.connectcenter.db.bean.UserConfigInfo;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.dao.BoundDeviceDao;
import com.vivo.handoff.core.dao.DeviceInfoExtDao;
import com.vivo.handoff.core.dao.OperateFailedDao;
import com.vivo.handoff.core.dao.SeedDao;
import com.vivo.handoff.core.dao.ServiceSwitchInfoDao;
import com.vivo.handoff.core.dao.UserConfigInfoDao;
import androidx.room.Database;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {BoundDevice.class, ServiceSwitchInfo.class, OperateFailed.class, DeviceInfoExt.class,
        UserConfigInfo.class, Seed.class}, exportSchema = false, version = 9)
public abstract class DaoSession extends RoomDatabase {
    // Volatile so the unlocked null check in getInstance() sees a fully built database published
    // by another thread.
    private static volatile DaoSession instance;
    private static final String DB_NAME = "vivo_connect_center.db";

    // With fallbackToDestructiveMigration and no Migration registered, a file on disk at any other
    // version is wiped and recreated. Raising the version here therefore deletes all stored rows
    // unless migrations are added.
    private static DaoSession buildDatabase() {
        return Room.databaseBuilder(App.getInstance(), DaoSession.class, DB_NAME)
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .fallbackToDestructiveMigration()
                .build();
    }

    // The first check skips locking once the database exists. The second check, inside the lock,
    // stops two racing threads from each building a database on the same file.
    public static DaoSession getInstance() {
        if (instance == null) {
            synchronized (DaoSession.class) {
                if (instance == null) {
                    instance = buildDatabase();
                }
            }
        }
        return instance;
    }

    // Each accessor returns a DAO bound to this database instance.
    public abstract BoundDeviceDao boundDeviceDao();

    public abstract ServiceSwitchInfoDao serviceSwitchInfoDao();

    public abstract OperateFailedDao operateFailedDao();

    public abstract DeviceInfoExtDao deviceInfoExtDao();

    public abstract UserConfigInfoDao userConfigInfoDao();

    public abstract SeedDao seedDao();

}
