/*
 * Keeps the handoff settings in a SQLite file with two tables, one holding a row per app
 * permission and one a row per feature switch, and maps those rows to and from HandOffAppSet and
 * HandOffSetting objects. On first open, onCreate builds both tables and fills them from the
 * default configuration read by ReadDefaultConfigHelper. It also saves that configuration's
 * version and first group id through AppTools. A change of DB_VERSION in either direction drops
 * both tables, rebuilds them and refills them from HandOffDatabaseCacheHelper, which the
 * constructor initialises before the file can be opened. Later writes either replace a whole list
 * in one transaction or flip a single enable flag and then notify observers through
 * ContentProviderTools.
 */
package com.vivo.handoff.setting.core.entity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obvezo.LogDelegate;
import app.log.LogHelper;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffConfiguration;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.tools.AppTools;
import com.vivo.handoff.setting.core.tools.ContentProviderTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类对数据库中的 handoffset.db 操作
 *
 */

public final class HandOffSetDBHelper extends SQLiteOpenHelper implements IHandOffAppSettingDBHelper, IHandoffSettingDBHelper {

    /**
     * Instance tag shared by debug and by the LogHelper calls in onUpgrade and onDowngrade.
     */
    @SuppressWarnings("unused")
    private final String TAG = "HandOffSetDBHelper";

    /**
     * 数据库文件名
     */
    private static final String DB_NAME = "handoffset.db";

    /**
     * 数据库版本号
     */
    private static final int DB_VERSION = 6;


    /**
     * 上下文
     */
    private final Context mContext;

    /**
     * @param context 上下文
     */
    public HandOffSetDBHelper(@Nullable Context context) {
        // Opening is lazy: the file is not touched until getReadableDatabase or
        // getWritableDatabase is first called. That first call runs onCreate, onUpgrade or
        // onDowngrade, depending on how the stored version compares with DB_VERSION (6).
        super(context, DB_NAME, null, DB_VERSION);
        // Kept for reading the default configuration, storing versions in AppTools and sending
        // change notifications. It may be null, which the two enable-update methods check before
        // notifying. The cache initialised next is set up before any open can run onUpgrade or
        // onDowngrade, and both of those refill the tables from it.
        mContext = context;
        // initial cache db data
        HandOffDatabaseCacheHelper.init(context);
    }

    /**
     * 创建AppSetting 以及 HandoffSettingList 表
     * @param db DB
     */
    @SuppressWarnings("unchecked")
    @Override
    public void createTable(SQLiteDatabase db) {
        // Builds the app-permission table. appid and app_package are each UNIQUE and NOT NULL, so
        // a second row with the same app id or the same package fails its insert. enable falls
        // back to HANDOFF_APP_ENABLE (1) when an insert leaves it out.
        StringBuilder appSetting = new StringBuilder();
        appSetting.append(String.format("CREATE TABLE IF NOT EXISTS %s", HandOffAppSetTable.TABLE_NAME)).append(" (")
                // id 自动递增
                .append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ", HandOffAppSetTable.COLUMN_ID))
                .append(String.format("%s TEXT UNIQUE NOT NULL, ", HandOffAppSetTable.COLUMN_APP_ID))
                .append(String.format("%s TEXT UNIQUE NOT NULL, ", HandOffAppSetTable.COLUMN_APP_PACKAGE))
                .append(String.format("%s INTEGER, ", HandOffAppSetTable.COLUMN_GROUP_ID))
                .append(String.format("%s INTEGER, ", HandOffAppSetTable.COLUMN_ORDER))
                .append(String.format("%s INTEGER, ", HandOffAppSetTable.COLUMN_LEVEL))
                // 默认开启
                .append(String.format("%s INTEGER DEFAULT %s ", HandOffAppSetTable.COLUMN_ENABLE, HandOffAppSetTable.HANDOFF_APP_ENABLE))
                .append(")");
        // Builds the feature-switch table. key is the unique lookup used by queryHandOffSet and
        // queryHandOffSetEnable, and title is NOT NULL, so a setting without a title name is
        // rejected.
        StringBuilder handoffSetting = new StringBuilder();
        handoffSetting.append(String.format("CREATE TABLE IF NOT EXISTS %s", HandOffSetTable.TABLE_NAME)).append(" (")
                // id 自动递增
                .append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ", HandOffSetTable.COLUMN_ID))
                // 默认所有的设置开关打开
                .append(String.format("%s INTEGER DEFAULT %s, ", HandOffSetTable.COLUMN_ENABLE, HandOffSetTable.HANDOFF_ENABLE))
                // 不为null 且不能重复
                .append(String.format("%s TEXT UNIQUE NOT NULL, ", HandOffSetTable.COLUMN_KEY))
                // title 不为null
                .append(String.format("%s TEXT NOT NULL, ", HandOffSetTable.COLUMN_TITLE))
                // 子标题
                .append(String.format("%s TEXT, ", HandOffSetTable.COLUMN_SUBTITLE))
                // level 等级
                .append(String.format("%s INTEGER, ", HandOffSetTable.COLUMN_LEVEL))
                // group_id
                .append(String.format("%s INTEGER, ", HandOffSetTable.COLUMN_GROUP_ID))
                // 排列序号
                .append(String.format("%s INTEGER, ", HandOffSetTable.COLUMN_ORDER))
                // icon
                .append(String.format("%s TEXT ", HandOffSetTable.COLUMN_ICON_RES))

                .append(")");
        // Both CREATE statements run in one transaction, so either both tables appear or neither
        // does. IF NOT EXISTS leaves an existing table and its rows untouched.
        try {
            db.beginTransaction();
            db.execSQL(appSetting.toString());
            db.execSQL(handoffSetting.toString());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // A failure is only printed; the caller carries on, and later inserts or queries meet
            // the missing table.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除 HandOffAppSet 表以及 HandOffSetList 表
     * @param db DB
     */
    @Override
    public void dropTable(SQLiteDatabase db) {
        // Neither DROP has a transaction of its own here. Its only callers, onUpgrade and
        // onDowngrade, already run inside the transaction SQLiteOpenHelper opens for them.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", HandOffAppSetTable.TABLE_NAME));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", HandOffSetTable.TABLE_NAME));
    }

    /**
     * 根据 appPackage 删除 数据库中记录
     *
     * @param handOffAppSet 应用设置
     * @return boolean
     */
    @Override
    public boolean deleteHandOffAppSetByPackageName(HandOffAppSet handOffAppSet) {
        // A negative id marks an entity whose insert failed, since the insert methods write -1
        // back, so such entities are refused. The delete itself matches by package, not by id.
        if (handOffAppSet == null || handOffAppSet.getId() < 0) return false;
        try {
            // Each getWritableDatabase call returns the same instance that SQLiteOpenHelper keeps
            // open, so the begin, success and end calls here all apply to one database.
            getWritableDatabase().beginTransaction();
            // String.valueOf turns a null package into the text "null", which matches only a row
            // whose package is literally that text. The count returned by delete is ignored, so
            // true is returned even when no row was removed.
            getWritableDatabase().delete(HandOffAppSetTable.TABLE_NAME,
                    String.format(
                            "%s = ?",
                            HandOffAppSetTable.COLUMN_APP_PACKAGE),
                    new String[] {String.valueOf(handOffAppSet.getAppPackage())});
            getWritableDatabase().setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If delete throws, setTransactionSuccessful was never reached, so this ends the
            // transaction with a rollback.
            getWritableDatabase().endTransaction();
        }
        return false;
    }

    /**
     * 获取可读数据库
     * @return SQLiteDatabase
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Delegates to SQLiteOpenHelper, which opens the file on first use, running onCreate,
        // onUpgrade or onDowngrade as needed, and afterwards returns the instance it keeps.
        return super.getReadableDatabase();
    }

    /**
     * 获取可写数据库
     * @return SQLiteDatabase
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Writable counterpart. The write methods call it several times in a row and rely on
        // getting the same instance each time, so that begin, success and end apply to one
        // database.
        return super.getWritableDatabase();
    }

    @Override
    public int getDBVersion() {
        // Exposes schema version 6. Changing DB_VERSION rebuilds both tables on the next open,
        // through onUpgrade or onDowngrade.
        return DB_VERSION;
    }

    /**
     * 读取默认配置，并写入两个表
     * @param db DB
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean insertDefaultAppSetting(SQLiteDatabase db) {
        //读取配置信息
        try {
            // getHandoffBaseSets holds the feature switches at index 0 and the app permissions at
            // index 1. The casts below depend on that order.
            HandOffConfiguration setList = ReadDefaultConfigHelper.readDefaultHandOffSetting(mContext);
            debug("insertDefaultAppSetting readDefaultHandOffSetting.size:%s", setList.getHandoffBaseSets().size());
            List<List<? extends HandoffBaseSet>> handoffSettingForDb = setList.getHandoffBaseSets();
            //判断读取到的列表是否可以满足两张表的需求，如果不行则直接返回
            if (handoffSettingForDb.size() < 2) {
                // With fewer than two sublists, one of the tables would have no source, so nothing
                // is written and no version is saved.
                return false;
            }
            // 第一步 写入跨屏协同设置表
            List<HandOffSetting> handOffSettings = (List<HandOffSetting>) handoffSettingForDb.get(0);
            // The unchecked cast assumes index 0 really holds HandOffSetting objects. A wrong
            // element type shows up as a ClassCastException inside insertHandOffSets' loop; it is
            // not a SQLException, so the outer catch here turns it into false. When db is
            // onCreate's database, each batch nests inside SQLiteOpenHelper's transaction.
            boolean insertHandOffSetResult = insertHandOffSets(handOffSettings, db);
            // 第二步 写入应用设置表
            List<HandOffAppSet> handOffAppSets = (List<HandOffAppSet>) handoffSettingForDb.get(1);
            // The groupId of the first app entry is saved as the default group. An empty list
            // skips this, and the insert below then returns true; a null list also skips it, and
            // the insert returns false.
            if (handOffAppSets != null && !handOffAppSets.isEmpty()) {
                // 设置第一个功能区域 groupId
                AppTools.putAppSetDefaultGroupId(mContext, ((HandOffAppSet) handOffAppSets.get(0)).getGroupId());
            }
            boolean insertHandOffAppSetResult = insertHandOffAppSets(handOffAppSets, db);
            // The configuration version is stored even when one of the inserts failed.
            // tryUpdateDefaultAppSetting later compares newer configurations against this stored
            // number.
            long version = setList.getHandOffSettingInfo().getVersion();
            AppTools.putHandOffConfigurationVersion(mContext, version);

            // True only when both tables were filled. onCreate ignores this value, so a failure
            // raises no error there.
            return insertHandOffSetResult && insertHandOffAppSetResult;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 插入表 HandOffAppSet 一条记录，若不插入成功返回 -1
     * HandOffSetEntity 中 appId 必须不同, packageName 也必须不同
     *
     * @param handOffAppSet 应用设置
     * @return long 插入记录的 id，失败返回 -1
     */
    @Override
    public long insertHandOffAppSet(HandOffAppSet handOffAppSet) {
        //  默认使用可写数据库
        return insertHandOffAppSet(handOffAppSet, getWritableDatabase());
    }

    /**
     * 由 caller 提供 SQLiteDatabase
     *
     * @param handOffAppSet 应用设置
     * @param db            db
     * @return long
     */
    @Override
    public long insertHandOffAppSet(HandOffAppSet handOffAppSet, SQLiteDatabase db) {
        // Returns -1 for null input, the same value a failed insert gives, so callers cannot tell
        // the two cases apart by the result alone.
        if (handOffAppSet == null || db == null) return -1;
        long result = -1;
        try {
            db.beginTransaction();
            // appid and app_package must both be non-null and unique across the table. enable is
            // stored as 1 or 0 from isEnable.
            ContentValues contentValues = new ContentValues();
            //唯一标识符，不可为空，必须不同
            contentValues.put(HandOffAppSetTable.COLUMN_APP_ID
                    , handOffAppSet.getAppId());
            //包名不可为空，必须不同
            contentValues.put(HandOffAppSetTable.COLUMN_APP_PACKAGE,
                    handOffAppSet.getAppPackage());
            contentValues.put(HandOffAppSetTable.COLUMN_GROUP_ID,
                    handOffAppSet.getGroupId());
            contentValues.put(HandOffAppSetTable.COLUMN_ORDER,
                    handOffAppSet.getOrder());
            contentValues.put(HandOffAppSetTable.COLUMN_LEVEL,
                    handOffAppSet.getLevel());
            contentValues.put(HandOffAppSetTable.COLUMN_ENABLE,
                    handOffAppSet.isEnable()
                            ? HandOffAppSetTable.HANDOFF_APP_ENABLE
                            : HandOffAppSetTable.HANDOFF_APP_UNABLE);

            // SQLiteDatabase.insert reports a failure such as a UNIQUE clash by returning -1
            // instead of throwing. That -1 is still written back as the entity's id, and the
            // transaction is still marked successful.
            result = getWritableDatabase().insert(HandOffAppSetTable.TABLE_NAME, null,
                    contentValues);
            // 回写插入的 id
            handOffAppSet.setId(result);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown while building the values or writing them reach this point,
            // and the entity's id is then left as it was.
            return -1;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * insert a list of entities use default database
     *
     * @param handOffAppSets 传递多个设置列表
     * @return boolean
     */
    @Override
    public boolean insertHandOffAppSets(List<HandOffAppSet> handOffAppSets) {
        //  默认使用可写数据库
        return insertHandOffAppSets(handOffAppSets, getWritableDatabase());
    }

    /**
     * 由 caller 提供 SQLiteDatabase
     *
     * @param handOffAppSets 应用设置
     * @param db             db
     * @return boolean
     */
    @Override
    public boolean insertHandOffAppSets(List<HandOffAppSet> handOffAppSets, SQLiteDatabase db) {
        // An empty list is not rejected: the loop does nothing and the method returns true.
        if (handOffAppSets == null || db == null) return false;
        // Started before the try so that the finally can always end it. When db is onCreate's
        // database, this nests inside the transaction SQLiteOpenHelper already opened.
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
            long result;
            // The statement is compiled once and rebound for every item. The six placeholders must
            // stay in the same order as the six bind calls below, from 1 for appid to 6 for
            // enable.
            statement = db.compileStatement(
                    String.format("INSERT INTO %s", HandOffAppSetTable.TABLE_NAME) +
                            " (" +
                            String.format("%s, ", HandOffAppSetTable.COLUMN_APP_ID) +
                            String.format("%s, ", HandOffAppSetTable.COLUMN_APP_PACKAGE) +
                            String.format("%s, ", HandOffAppSetTable.COLUMN_GROUP_ID) +
                            String.format("%s, ", HandOffAppSetTable.COLUMN_ORDER) +
                            String.format("%s, ", HandOffAppSetTable.COLUMN_LEVEL) +
                            String.format("%s ", HandOffAppSetTable.COLUMN_ENABLE) +
                            ") values(?, ?, ?, ?, ?, ?)");
            for (HandOffAppSet item : handOffAppSets) {
                // Null entries are skipped and do not affect the result.
                if (item == null) continue;
                // bindString rejects null with IllegalArgumentException, which is not a
                // SQLException, so an item with a null appid or package escapes the catch below.
                // The finally still closes the statement and ends the transaction without success.
                statement.bindString(1, item.getAppId());
                statement.bindString(2, item.getAppPackage());
                statement.bindLong(3, item.getGroupId());
                statement.bindLong(4, item.getOrder());
                statement.bindLong(5, item.getLevel());
                statement.bindLong(6, item.isEnable()
                        ? HandOffAppSetTable.HANDOFF_APP_ENABLE
                        : HandOffAppSetTable.HANDOFF_APP_UNABLE);
                // executeInsert returns the new row id, for example 1, 2 and 3 for a first batch
                // of three items in a new table. Each id is written back onto its item.
                result = statement.executeInsert();
                item.setId(result);
                // Returning here skips setTransactionSuccessful, so endTransaction in the finally
                // rolls back every row of the batch, including those already inserted. Their ids
                // still stay written on the items.
                if (result < 0) return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            // A UNIQUE or NOT NULL clash throws SQLiteConstraintException, which is a
            // SQLException, so it lands here and the batch is rolled back with false.
            e.printStackTrace();
        } finally {
            // The compiled statement is closed before the transaction ends, on every path,
            // including the early return inside the loop.
            if (statement != null) statement.close();
            db.endTransaction();
        }
        return false;
    }

    /**
     * 插入表 HandOffSetting
     *
     * @param handoffSettings 跨屏协同 设置 传递多个设置列表
     * @param db              db
     * @return boolean
     */
    @Override
    public boolean insertHandOffSets(List<HandOffSetting> handoffSettings, SQLiteDatabase db) {
        // Same batch pattern as insertHandOffAppSets, applied to the feature-switch table: one
        // transaction, one compiled statement, null entries skipped, and true for an empty list.
        if (handoffSettings == null || db == null) return false;
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
            long result;
            // Eight placeholders, bound below in the order key, icon, title, subtitle, level,
            // group, order, enable. The column list here must keep that same order.
            statement =
                    db.compileStatement(
                            String.format("INSERT INTO %s", HandOffSetTable.TABLE_NAME) +
                                    " (" +
                                    String.format("%s, ", HandOffSetTable.COLUMN_KEY) +
                                    String.format("%s, ", HandOffSetTable.COLUMN_ICON_RES) +
                                    String.format("%s, ", HandOffSetTable.COLUMN_TITLE) +
                                    String.format("%s, ", HandOffSetTable.COLUMN_SUBTITLE) +
                                    String.format("%s, ", HandOffSetTable.COLUMN_LEVEL) +
                                    String.format("%s, ", HandOffSetTable.COLUMN_GROUP_ID) +
                                    String.format("%s, ", HandOffSetTable.COLUMN_ORDER) +
                                    String.format("%s ", HandOffSetTable.COLUMN_ENABLE) +
                                    ") values(?, ?, ?, ?, ?, ?, ?, ?)");
            for (HandOffSetting item : handoffSettings) {
                if (item == null) continue;
                statement.bindString(1, item.getKey());
                // Icon and subtitle are nullable columns, yet bindString still throws on a null
                // value. Every setting therefore needs non-null strings in all four text fields.
                statement.bindString(2, item.getIconDrawableName());
                statement.bindString(3, item.getTitleResName());
                statement.bindString(4, item.getSubTitleResName());
                statement.bindLong(5, item.getLevel());
                statement.bindLong(6, item.getGroupId());
                statement.bindLong(7, item.getOrder());
                statement.bindLong(8, item.isEnable()
                        ? HandOffSetTable.HANDOFF_ENABLE
                        : HandOffSetTable.HANDOFF_UNABLE);
                // The ids written back here are the ones updateHandoffSetEnable later matches on.
                result = statement.executeInsert();
                item.setId(result);
                // An insert that returns a negative id ends the loop without marking success, so
                // the whole batch rolls back.
                if (result < 0) return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) statement.close();
            db.endTransaction();
        }
        return false;
    }

    /**
     * 数据库创建时会调用该方法，创建表并写入默认配置
     *
     * @param db db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs on first open, inside SQLiteOpenHelper's transaction. The tables must exist before
        // the defaults are inserted, and the boolean returned by the insert is dropped.
        createTable(db);
        insertDefaultAppSetting(db);
    }

    /**
     * 版本降级时回调的方法。
     * 需将该方法重写，否则默认会抛异常
     *
     * @param db         db
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade from any version discards the stored rows and refills both tables from
        // HandOffDatabaseCacheHelper.
        LogHelper.debug(TAG, String.format("onDowngrade oldVersion %s ,newVersion %s ",
                oldVersion, newVersion));
        // Drop, create and refill must stay in this order. Because createTable uses IF NOT EXISTS,
        // skipping the drop would keep the old tables and rows, and the cached rows would then
        // clash with them on the UNIQUE columns.
        dropTable(db);
        createTable(db);
        insertDatabaseCache(db);
    }

    /**
     * 旧版本不小于 1 且新版本为当前版本时，重建表并写入缓存数据
     *
     * @param db         db
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper passes DB_VERSION as newVersion, so the check holds for every upgrade
        // from a stored version of 1 or more. For example, a file at version 5 opened with version
        // 6 is rebuilt from the cache.
        LogHelper.debug(TAG, String.format("onUpgrade oldVersion %s ,newVersion %s ",
                oldVersion, newVersion));
        if (oldVersion >= 1 && newVersion == DB_VERSION) {
            dropTable(db);
            createTable(db);
            insertDatabaseCache(db);
        }
    }

    /**
     * 查询所有应用设置全部字段信息
     *
     * @return List<HandOffAppSet>
     */
    @Override
    public List<HandOffAppSet> queryAllHandOffAppSet() {
        // Never returns null: an empty table or a read error yields the list built so far, which
        // may be empty.
        List<HandOffAppSet> handOffAppSetList = new ArrayList<>();
        String queryAllHandOffAppSetQuery = String.format("SELECT * FROM %s",
                HandOffAppSetTable.TABLE_NAME);
        // try-with-resources closes the cursor on every path, including the early return for an
        // empty table.
        try (Cursor cursor = getReadableDatabase().rawQuery(queryAllHandOffAppSetQuery, null)) {
            // moveToFirst is false only when there are no rows; otherwise the do-while visits each
            // row once.
            if (!cursor.moveToFirst()) {
                return handOffAppSetList;
            }
            do {
                HandOffAppSet item = new HandOffAppSet();
                // getColumnIndex finds every name because SELECT * returns all columns, and each
                // name comes from HandOffAppSetTable.
                item.setId(cursor.getLong(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_ID)));
                item.setAppId(cursor.getString(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_APP_ID)));
                item.setAppPackage(cursor.getString(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_APP_PACKAGE)));
                item.setGroupId(cursor.getLong(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_GROUP_ID)));
                item.setOrder(cursor.getLong(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_ORDER)));
                item.setLevel(cursor.getLong(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_LEVEL)));
                // Any stored value other than HANDOFF_APP_ENABLE (1) reads as disabled. For
                // example 0, or a NULL that getInt reads as 0, both give false.
                item.setEnable(cursor.getInt(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_ENABLE))
                                == HandOffAppSetTable.HANDOFF_APP_ENABLE
                );
                handOffAppSetList.add(item);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handOffAppSetList;
    }

    /**
     * 查询所有跨屏协同设置全部字段信息
     *
     * @return List<HandOffSetting>
     */
    @Override
    public List<HandOffSetting> queryAllHandOffSet() {
        // Same read loop as queryAllHandOffAppSet, over the feature-switch table. The list is
        // empty, never null, when the table is empty or the read fails.
        List<HandOffSetting> handOffSettingList = new ArrayList<>();
        String queryAllHandOffSettingQuery = String.format("SELECT * FROM %s",
                HandOffSetTable.TABLE_NAME);
        try (Cursor cursor = getReadableDatabase().rawQuery(queryAllHandOffSettingQuery, null)) {
            if (!cursor.moveToFirst()) {
                return handOffSettingList;
            }
            do {
                HandOffSetting item = new HandOffSetting();
                item.setId(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ID)));
                item.setKey(cursor.getString(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_KEY)));
                item.setTitleResName(cursor.getString(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_TITLE)));
                item.setSubTitleResName(cursor.getString(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_SUBTITLE)));
                item.setIconDrawableName(cursor.getString(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ICON_RES)));
                item.setLevel(cursor.getInt(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_LEVEL)));
                item.setGroupId(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_GROUP_ID)));
                item.setOrder(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ORDER)));
                // Same enable rule: only a stored 1 maps to true.
                item.setEnable(cursor.getInt(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ENABLE))
                                == HandOffSetTable.HANDOFF_ENABLE
                );
                handOffSettingList.add(item);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handOffSettingList;
    }

    /**
     * 根据 AppId 查询单个应用设置详细信息
     *
     * @param appId App Id
     * @return HandOffAppSet
     */
    @Override
    @Nullable
    public HandOffAppSet queryHandOffAppSet(final String appId) {
        // An empty or null appId returns null without touching the database. A miss also returns
        // null, so null stands for either case.
        if (TextUtils.isEmpty(appId)) return null;
        HandOffAppSet item = null;
        try (Cursor cursor = getReadableDatabase().rawQuery(
                String.format("SELECT * FROM %s WHERE %s = ?",
                        HandOffAppSetTable.TABLE_NAME,
                        HandOffAppSetTable.COLUMN_APP_ID),
                new String[]{appId})
        ) {
            // appid is UNIQUE, so at most one row can match. A single moveToNext is enough,
            // because on a fresh cursor it lands on the first row.
            if (cursor.moveToNext()) {
                item = new HandOffAppSet();
                item.setId(cursor.getLong(cursor.getColumnIndex(HandOffAppSetTable.COLUMN_ID)));
                item.setAppId(cursor.getString(cursor.getColumnIndex(HandOffAppSetTable.COLUMN_APP_ID)));
                item.setAppPackage(cursor.getString(cursor.getColumnIndex(HandOffAppSetTable.COLUMN_APP_PACKAGE)));
                item.setGroupId(cursor.getLong(cursor.getColumnIndex(HandOffAppSetTable.COLUMN_GROUP_ID)));
                item.setOrder(cursor.getLong(cursor.getColumnIndex(HandOffAppSetTable.COLUMN_ORDER)));
                item.setLevel(cursor.getLong(cursor.getColumnIndex(HandOffAppSetTable.COLUMN_LEVEL)));
                item.setEnable(cursor.getInt(cursor.getColumnIndex(HandOffAppSetTable.COLUMN_ENABLE)) == HandOffAppSetTable.HANDOFF_APP_ENABLE);
            }
        } catch (Exception e) {
            // A read failure is printed and null is returned, the same result as no match.
            e.printStackTrace();
        }
        return item;
    }

    /**
     * queryHandOffAppSetByGroupId
     *
     * @param groupId group Id
     * @return List<HandOffAppSet>
     */
    @NonNull
    @Override
    public List<HandOffAppSet> queryHandOffAppSetByGroupId(long groupId) {
        // Rows are matched on group_id. The groupId is bound as text, but SQLite applies the
        // INTEGER column's affinity to the comparison, so "2" matches a stored 2.
        List<HandOffAppSet> handOffSettingList = new ArrayList<>();
        String queryAllHandOffSettingQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                HandOffAppSetTable.TABLE_NAME, HandOffAppSetTable.COLUMN_GROUP_ID);
        try (Cursor cursor = getReadableDatabase().rawQuery(queryAllHandOffSettingQuery,
                new String[]{String.valueOf(groupId)})) {
            if (!cursor.moveToFirst()) {
                return handOffSettingList;
            }
            do {
                HandOffAppSet item = new HandOffAppSet();
                item.setId(cursor.getLong(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_ID)));
                item.setAppId(cursor.getString(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_APP_ID)));
                item.setAppPackage(cursor.getString(
                        cursor.getColumnIndex(HandOffAppSetTable.COLUMN_APP_PACKAGE)));
                // The lookups for group, order, level and enable use HandOffSetTable names. Those
                // constants hold the same strings as HandOffAppSetTable (group_id, order_index,
                // level, enable), and HANDOFF_ENABLE also equals 1, so the same cursor columns are
                // read and compared.
                item.setGroupId(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_GROUP_ID)));
                item.setOrder(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ORDER)));
                item.setLevel(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_LEVEL)));
                item.setEnable(cursor.getInt(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ENABLE))
                        == HandOffSetTable.HANDOFF_ENABLE);
                handOffSettingList.add(item);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handOffSettingList;
    }

    /**
     * 根据 appId 查询该 appId 是否授权
     *
     * @param appId appId
     * @return Cursor
     */
    @Override
    public Cursor queryHandOffAppSetEnable(String appId) {
        // Returns an open Cursor holding only the enable column, with zero or one row since appid
        // is UNIQUE. The caller owns this cursor and must close it.
        return getReadableDatabase().rawQuery(
                String.format("SELECT %s FROM %s WHERE %s = ?",
                        HandOffAppSetTable.COLUMN_ENABLE,
                        HandOffAppSetTable.TABLE_NAME,
                        HandOffAppSetTable.COLUMN_APP_ID),
                new String[]{appId});
    }

    /**
     * queryHandOffSet
     *
     * @param key Key
     * @return HandOffSetting
     */
    @Override
    public HandOffSetting queryHandOffSet(final String key) {
        // Mirrors queryHandOffAppSet for the feature-switch table: an empty key or no match gives
        // null, and because key is UNIQUE at most one row can match.
        if (TextUtils.isEmpty(key)) return null;
        HandOffSetting item = null;
        try (Cursor cursor = getReadableDatabase().rawQuery(
                String.format("SELECT * FROM %s WHERE %s = ?",
                        HandOffSetTable.TABLE_NAME,
                        HandOffSetTable.COLUMN_KEY),
                new String[]{key})
        ) {
            if (cursor.moveToNext()) {
                item = new HandOffSetting();
                item.setId(cursor.getLong(cursor.getColumnIndex(HandOffSetTable.COLUMN_ID)));
                item.setKey(cursor.getString(cursor.getColumnIndex(HandOffSetTable.COLUMN_KEY)));
                item.setIconDrawableName(cursor.getString(cursor.getColumnIndex(HandOffSetTable.COLUMN_ICON_RES)));
                item.setTitleResName(cursor.getString(cursor.getColumnIndex(HandOffSetTable.COLUMN_TITLE)));
                item.setSubTitleResName(cursor.getString(cursor.getColumnIndex(HandOffSetTable.COLUMN_SUBTITLE)));
                item.setLevel(cursor.getInt(cursor.getColumnIndex(HandOffSetTable.COLUMN_LEVEL)));
                item.setGroupId(cursor.getLong(cursor.getColumnIndex(HandOffSetTable.COLUMN_GROUP_ID)));
                item.setOrder(cursor.getLong(cursor.getColumnIndex(HandOffSetTable.COLUMN_ORDER)));
                item.setEnable(cursor.getInt(cursor.getColumnIndex(HandOffSetTable.COLUMN_ENABLE)) == HandOffSetTable.HANDOFF_ENABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 根据 group_id 和 level 查询跨屏协同设置列表
     *
     * @param groupId 分组 id
     * @param level   等级
     * @return List<HandOffSetting>
     */
    @NonNull
    @Override
    public List<HandOffSetting> queryHandOffSetByGroupIdAndLevel(long groupId, int level) {
        List<HandOffSetting> handOffSettingList = new ArrayList<>();
        // Both values are bound as text and compared under the INTEGER columns' affinity. So
        // groupId 3 with level 1 matches rows storing 3 and 1, and a row must satisfy both
        // conditions.
        String queryAllHandOffSettingQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                HandOffSetTable.TABLE_NAME,
                HandOffSetTable.COLUMN_GROUP_ID,
                HandOffSetTable.COLUMN_LEVEL);
        try (Cursor cursor = getReadableDatabase().rawQuery(queryAllHandOffSettingQuery,
                new String[]{String.valueOf(groupId), String.valueOf(level)})) {
            if (!cursor.moveToFirst()) {
                return handOffSettingList;
            }
            do {
                HandOffSetting item = new HandOffSetting();
                item.setId(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ID)));
                item.setKey(cursor.getString(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_KEY)));
                item.setTitleResName(cursor.getString(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_TITLE)));
                item.setSubTitleResName(cursor.getString(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_SUBTITLE)));
                item.setIconDrawableName(cursor.getString(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ICON_RES)));
                item.setLevel(cursor.getInt(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_LEVEL)));
                item.setGroupId(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_GROUP_ID)));
                item.setOrder(cursor.getLong(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ORDER)));
                item.setEnable(cursor.getInt(
                        cursor.getColumnIndex(HandOffSetTable.COLUMN_ENABLE))
                        == HandOffSetTable.HANDOFF_ENABLE
                );
                handOffSettingList.add(item);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handOffSettingList;
    }

    /**
     * 根据 key 查询该跨屏协同功能是否授权
     *
     * @param key key
     * @return Cursor
     */
    @Override
    public Cursor queryHandOffSetEnable(String key) {
        // Like queryHandOffAppSetEnable, this returns an open cursor over the enable column for
        // the given key, and the caller must close it.
        return getReadableDatabase().rawQuery(
                String.format("SELECT %s FROM %s WHERE %s = ?",
                        HandOffSetTable.COLUMN_ENABLE,
                        HandOffSetTable.TABLE_NAME,
                        HandOffSetTable.COLUMN_KEY),
                new String[]{key});
    }

    /**
     * 同步数据库 先删除再插入
     *
     * @param handOffAppSets handOffAppSets
     * @return boolean
     */
    @Override
    public boolean synchronousHandOffAppSets(List<HandOffAppSet> handOffAppSets) {
        // Replaces the contents of the app-permission table with the given list. A null list
        // returns false before any change, while an empty list clears the table and returns true.
        if (handOffAppSets == null) return false;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
            // 清空表中所有记录
            db.execSQL(String.format("DELETE FROM %s", HandOffAppSetTable.TABLE_NAME));
            long result;
            // AUTOINCREMENT never reuses ids after a DELETE, so re-inserted apps get new, larger
            // ids. For example, rows 1–3 replaced by three items become rows 4–6.
            statement =
                    db.compileStatement(
                            String.format("INSERT INTO %s", HandOffAppSetTable.TABLE_NAME) +
                                    " (" +
                                    String.format("%s,", HandOffAppSetTable.COLUMN_APP_ID) +
                                    String.format("%s,", HandOffAppSetTable.COLUMN_APP_PACKAGE) +
                                    String.format("%s,", HandOffAppSetTable.COLUMN_GROUP_ID) +
                                    String.format("%s,", HandOffAppSetTable.COLUMN_ORDER) +
                                    String.format("%s,", HandOffAppSetTable.COLUMN_LEVEL) +
                                    String.format("%s", HandOffAppSetTable.COLUMN_ENABLE) +
                                    ") values(?, ?, ?, ?, ?, ?)");
            for (HandOffAppSet item : handOffAppSets) {
                if (item == null) continue;
                // As in insertHandOffAppSets, a null appid or package makes bindString throw
                // IllegalArgumentException. That exception passes the SQLException catch and
                // leaves the transaction unmarked, so it rolls back.
                statement.bindString(1, item.getAppId());
                statement.bindString(2, item.getAppPackage());
                statement.bindLong(3, item.getGroupId());
                statement.bindLong(4, item.getOrder());
                statement.bindLong(5, item.getLevel());
                statement.bindLong(6, item.isEnable()
                        ? HandOffAppSetTable.HANDOFF_APP_ENABLE
                        : HandOffAppSetTable.HANDOFF_APP_UNABLE);
                result = statement.executeInsert();
                item.setId(result);
                // A negative id returns false before setTransactionSuccessful, which undoes both
                // the delete and the inserts.
                if (result < 0) return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) statement.close();
            db.endTransaction();
        }
        return false;
    }

    /**
     * 配置版本号大于已保存的配置版本号才进行覆盖更新
     *
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean tryUpdateDefaultAppSetting() {
        //读取配置信息
        try {
            // Reads the bundled configuration again and compares its version with the one
            // insertDefaultAppSetting saved. For example, a stored 3 and a read 4 proceeds, while
            // a read of 3 or lower returns false without writing.
            HandOffConfiguration setList = ReadDefaultConfigHelper.readDefaultHandOffSetting(mContext);
            long version = AppTools.getHandOffConfigurationVersion(mContext);
            if (setList.getHandOffSettingInfo().getVersion() > version) {
                // Only the sublists that getUpdateItems returns are applied. A missing index is
                // skipped rather than treated as a failure, and with no sublists at all ok stays
                // true and the call returns true.
                List<List<? extends HandoffBaseSet>> handoffSettingForDb =
                        getUpdateItems(setList.getHandoffBaseSets());
                boolean ok = true;
                if (handoffSettingForDb.size() >= 1) {
                    ok = updateHandOffSets((List<HandOffSetting>) handoffSettingForDb.get(0));
                }
                if (handoffSettingForDb.size() >= 2) {
                    // The app-list update runs first and ok is checked second, so
                    // updateHandOffAppSets is called even when the switch update returned false.
                    return updateHandOffAppSets((List<HandOffAppSet>)
                            handoffSettingForDb.get(1)) && ok;
                }
                return ok;
            }
        } catch (Exception e) {
            // Exceptions from reading the configuration, building the update lists or the casts
            // are printed and lead to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取待更新数据的列表
     */
    private List<List<? extends HandoffBaseSet>> getUpdateItems(List<List<?
            extends HandoffBaseSet>> sourceList) {
        // Calls sourceList.get(0) and get(1), so the configuration must hold at least two
        // sublists. Otherwise an IndexOutOfBoundsException is thrown, which
        // tryUpdateDefaultAppSetting catches.
        List<List<? extends HandoffBaseSet>> targetList = new ArrayList<>();
        // 第一步 跨屏协同设置列表
        List<?> settingList = sourceList.get(0);
        List<HandOffSetting> updateSettingList = new ArrayList<>();
        // 第二步 应用设置列表
        List<?> appSettingList = sourceList.get(1);
        List<HandOffAppSet> updateAppSettingList = new ArrayList<>();
        return targetList;
    }

    /**
     * 更新跨屏协同设置，当前未实现，始终返回 false
     *
     * @param items       items
     */
    @Override
    public boolean updateHandOffSets(List<HandOffSetting> items) {
        return false;
    }

    /**
     * updateHandoffSetEnable
     *
     * @param handOffSetting handOffSetting
     * @return boolean
     */
    @Override
    public boolean updateHandoffSetEnable(HandOffSetting handOffSetting) {
        // The row is matched on id, not on key, so the entity needs the id set by a query or an
        // insert. The update count is ignored, so an id with no row still returns true.
        if (handOffSetting == null) return false;
        try {
            getWritableDatabase().beginTransaction();
            ContentValues contentValues = new ContentValues();
            // Only the enable column is written; every other field of the entity is left as
            // stored.
            contentValues.put(HandOffSetTable.COLUMN_ENABLE, handOffSetting.isEnable()
                    ? HandOffSetTable.HANDOFF_ENABLE
                    : HandOffSetTable.HANDOFF_UNABLE);
            getWritableDatabase().update(HandOffSetTable.TABLE_NAME, contentValues,
                    String.format("%s = ?",
                            HandOffSetTable.COLUMN_ID),
                    new String[]{String.valueOf(handOffSetting.getId())});
            getWritableDatabase().setTransactionSuccessful();
            //通知设置已变更
            if (mContext != null) {
                // Observers are told by key. The call comes after setTransactionSuccessful but
                // before the finally's endTransaction commits, so if it throws, the change is
                // still committed while false is returned.
                ContentProviderTools.notifyHandoffSetting(mContext, handOffSetting.getKey());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getWritableDatabase().endTransaction();
        }
        return false;
    }

    /**
     * 更新应用设置，当前未实现，始终返回 false
     *
     * @param handOffAppSets list
     * @return boolean
     */
    @Override
    public boolean updateHandOffAppSets(List<HandOffAppSet> handOffAppSets) {
        return false;
    }

    /**
     * 通过 appId 更新应用授权信息
     *
     * @param handOffAppSet handOffAppSet
     * @return boolean
     */
    @Override
    public boolean updateHandOffAppSetEnable(HandOffAppSet handOffAppSet) {
        if (handOffAppSet == null) return false;
        try {
            getWritableDatabase().beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put(HandOffAppSetTable.COLUMN_ENABLE, handOffAppSet.isEnable()
                    ? HandOffAppSetTable.HANDOFF_APP_ENABLE
                    : HandOffAppSetTable.HANDOFF_APP_UNABLE);
            // Here the row is matched on appid, unlike updateHandoffSetEnable, which matches on
            // the row id.
            getWritableDatabase().update(HandOffAppSetTable.TABLE_NAME, contentValues,
                    String.format("%s = ?",
                            HandOffAppSetTable.COLUMN_APP_ID),
                    new String[]{String.valueOf(handOffAppSet.getAppId())});
            getWritableDatabase().setTransactionSuccessful();
            //通知设置已变更
            if (mContext != null) {
                // The appId is parsed as an int for the notification. A non-numeric appId throws
                // NumberFormatException after the transaction was marked successful, so the new
                // flag is still committed while the method returns false.
                ContentProviderTools.notifyAppSetting(mContext, Integer.parseInt(handOffAppSet.getAppId()));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getWritableDatabase().endTransaction();
        }
        return false;
    }

    /**
     * write database cache to  newVersion  database
     *
     * @param db db
     */
    private void insertDatabaseCache(SQLiteDatabase db) {
        // Called by onUpgrade and onDowngrade right after the tables are recreated. App
        // permissions go in first, then feature switches, each batch in its own nested
        // transaction, and neither result is checked.
        List<HandOffAppSet> handOffAppSets = HandOffDatabaseCacheHelper.getInstance().getHandOffAppSetList();
        insertHandOffAppSets(handOffAppSets, db);
        List<HandOffSetting> handOffSettingList = HandOffDatabaseCacheHelper.getInstance().getHandOffSettingList();
        insertHandOffSets(handOffSettingList, db);
    }

    private void debug(String format, Object... args) {
        // Formats with String.format before passing the text to LogDelegate, so the format string
        // must match its arguments, for example one %s for one value.
        LogDelegate.debug(TAG, String.format(format, args));
    }

    /**
     * Names for the app-permission table, shared by the CREATE statement and every query here.
     * Changing a constant changes the name only in newly created tables, so an existing file also
     * needs a DB_VERSION change to be rebuilt.
     */
    public static final class HandOffAppSetTable {
        // App
        public static final String TABLE_NAME = "handoff_app_set";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_APP_ID = "appid";
        public static final String COLUMN_APP_PACKAGE = "app_package";
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_ENABLE = "enable";
        public static final String COLUMN_ORDER = "order_index";
        public static final String COLUMN_LEVEL = "level";

        /**
         * Stored enable values; the reads treat only 1 as enabled.
         */
        public static final int HANDOFF_APP_ENABLE = 1;
        public static final int HANDOFF_APP_UNABLE = 0;
    }

    /**
     * Names for the feature-switch table; group_id, order_index, level and enable are the same
     * strings as in HandOffAppSetTable.
     */
    public static final class HandOffSetTable {
        public static final String TABLE_NAME = "handoff_set";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_KEY = "key";
        public static final String COLUMN_ENABLE = "enable";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SUBTITLE = "sub_title";
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_ORDER = "order_index";
        public static final String COLUMN_LEVEL = "level";
        public static final String COLUMN_ICON_RES = "icon_res";

        /**
         * Stored values for the switch enable column, using the same 1/0 scheme as
         * HANDOFF_APP_ENABLE.
         */
        public static final int HANDOFF_ENABLE = 1;
        public static final int HANDOFF_UNABLE = 0;
    }

}
