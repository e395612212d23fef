/*
 * Contract for the SQLite table of handoff setting items: version, bulk insert, lookups by key or
 * by group and level, and updates of entries or their enable flag.
 */
package com.vivo.handoff.setting.core.entity.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;

import java.util.List;

/**
 * 接力-设置项目表数据库操作接口类。
 */
public interface IHandoffSettingDBHelper {

    int getDBVersion();

    boolean insertHandOffSets(List<HandOffSetting> allHandOffSettings, SQLiteDatabase db);

    List<HandOffSetting> queryAllHandOffSet();

    HandOffSetting queryHandOffSet(String key);

    /**
     * The NonNull annotation promises a list, so callers iterate it without a null check.
     */
    @NonNull
    List<HandOffSetting> queryHandOffSetByGroupIdAndLevel(long groupId, int handoffBaseSetLevel);

    Cursor queryHandOffSetEnable(String key);

    boolean updateHandOffSets(List<HandOffSetting> allHandOffSettings);

    boolean updateHandoffSetEnable(HandOffSetting handOffSetting);
}
