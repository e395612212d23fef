/*
 * Builds in-memory cursors that flatten handoff items into one fixed column layout shared by app
 * sets and settings; the two typed entry points only narrow the list type before the shared
 * builder runs.
 */
package com.vivo.handoff.core.config;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper.HandOffAppSetTable;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper.HandOffSetTable;

import java.util.List;

/**
 * Turns handoff items into the cursors the switch provider answers with. The columns are the
 * settings DB's; a column the item does not have is null.
 */
public final class CursorFactory {
    /**
     * The row arrays built in fromBaseSets follow this order exactly, eight values each, so moving
     * or adding a column means changing both places.
     */
    private static final String[] COLUMNS = {
            HandOffAppSetTable.COLUMN_ID,
            HandOffAppSetTable.COLUMN_APP_ID,
            HandOffAppSetTable.COLUMN_APP_PACKAGE,
            HandOffSetTable.COLUMN_KEY,
            HandOffAppSetTable.COLUMN_GROUP_ID,
            HandOffAppSetTable.COLUMN_LEVEL,
            HandOffAppSetTable.COLUMN_ORDER,
            HandOffAppSetTable.COLUMN_ENABLE
    };

    private CursorFactory() {
    }

    public static Cursor fromAppSets(List<HandOffAppSet> appSets) {
        return fromBaseSets(appSets);
    }

    public static Cursor fromSettings(List<HandOffSetting> settings) {
        return fromBaseSets(settings);
    }

    public static Cursor fromBaseSets(List<? extends HandoffBaseSet> baseSets) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS, baseSets.size());
        for (HandoffBaseSet item : baseSets) {
            // Each item fills only the columns of its own kind: a HandOffSetting gives a null app
            // id and package but fills its key, a HandOffAppSet does the reverse, and an item of
            // neither kind leaves all three null.
            HandOffAppSet appSet = item instanceof HandOffAppSet ? (HandOffAppSet) item : null;
            HandOffSetting setting = item instanceof HandOffSetting ? (HandOffSetting) item : null;
            // enable goes in as 1 or 0, so readers can take it as an int.
            cursor.addRow(new Object[]{
                    item.getId(),
                    appSet == null ? null : appSet.getAppId(),
                    appSet == null ? null : appSet.getAppPackage(),
                    setting == null ? null : setting.getKey(),
                    item.getGroupId(),
                    item.getLevel(),
                    item.getOrder(),
                    item.isEnable() ? 1 : 0
            });
        }
        return cursor;
    }
}
