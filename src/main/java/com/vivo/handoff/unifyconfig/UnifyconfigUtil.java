/*
 * Pulls a setting XML from a unified-config content provider, saves it in the app's files
 * directory, and rebuilds the settings database from it when its declared version is newer than
 * the last one applied, keeping the user's enable flags. updateSettingOnline drives the flow: it
 * limits checks to one per twelve hours, calls getConfig, reads the XML version and then calls
 * settingDBUpdate. Progress lives in the "Unifyconfig" shared preferences: the last config row id,
 * the last check time and the last applied XML version. getConfig must run first, because
 * settingDBUpdate and the version check read the file it writes.
 */
package com.vivo.handoff.unifyconfig;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import app.log.LogHelper;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.db.HandOffSetDBHelper;
import com.vivo.handoff.setting.core.entity.db.ReadDefaultConfigHelper;
import com.vivo.handoff.setting.core.tools.AppTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class UnifyconfigUtil {
    private static final String TAG = "UnifyconfigUtil";
    /**
     * Provider URIs; the short getConfig overload uses the first below SDK 28 and the second from
     * SDK 28 on.
     */
    private static final String ABE_URI_BEFORE_ANDROID9 = "content://com.vivo.daemonservice.unifiedconfigprovider/configs";
    private static final String ABE_URI_AFTER_ANDROID9 = "content://com.vivo.abe.unifiedconfig.provider/configs";

    /**
     * Query selection arguments, passed in the order module, file type, engine version, with the
     * identifier fourth.
     */
    private static final String MODULE_NAME = "Handoff";
    private static final String FILE_TYPE = "1";
    private static final String IDENTIFIER = "SettingConfigV1";

    private static final String ENGINE_VERSION = "2.0";
    /**
     * Shared path: getConfig writes the downloaded blob here, and settingDBUpdate and the version
     * check read it. It is resolved when the class loads, so the application instance must already
     * exist by then.
     */
    private static final String SETTING_FILE_NAME = HandoffApplication.getInstance().getFilesDir() + "/setting_config.xml";
    private static final int INVALID_VERSION_VALUE = -1;
    private static final int INIT_VERSION_VALUE = 0;

    /**
     * Twelve hours in milliseconds: 1000 * 60 * 60 * 12 = 43,200,000, which still fits in an int
     * before widening to long.
     */
    private static final long UPDATE_INTERVAL_TIME = 1000 * 60 * 60 * 12;

    public UnifyconfigUtil() {
    }

    /**
     * Chooses the provider URI by SDK level: SDK_INT 27 uses the first URI, 28 and above the
     * second. All other query arguments come from the constants.
     */
    public static int getConfig(String _identifier, int lastConfigID, SharedPreferences.Editor preferencesEditor) {
        if (Build.VERSION.SDK_INT < 28) {
            return getConfig(ABE_URI_BEFORE_ANDROID9, MODULE_NAME, FILE_TYPE, ENGINE_VERSION, _identifier, lastConfigID, preferencesEditor);
        } else {
            return getConfig(ABE_URI_AFTER_ANDROID9, MODULE_NAME, FILE_TYPE, ENGINE_VERSION, _identifier, lastConfigID, preferencesEditor);
        }
    }

    /**
     * Queries the provider with the four values as selection arguments and walks every row,
     * reading id, identifier, version and blob from columns 0 to 3. Returns 1 when a row's id
     * matches lastConfigID and the file exists, 0 after all rows, -1 for an empty cursor, -4 for a
     * null cursor and -2 on any exception. The finally block returns -3 if closing the cursor
     * throws, and that value replaces whichever result was being returned.
     */
    public static int getConfig(String npu_codename, String _modulename, String file_type, String engine_version, String _identifier, int lastConfigID, SharedPreferences.Editor preferencesEditor) {
        ContentResolver contentResolver = HandoffApplication.getInstance().getContentResolver();
        Cursor cursor = null;
        String[] args = {_modulename, file_type, engine_version, _identifier};
        try {
            Uri uri = Uri.parse(npu_codename);
            cursor = contentResolver.query(uri, null, null, args, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int configcount = cursor.getCount();
                if (configcount > 0) {
                    while (!cursor.isAfterLast()) {
                        int Id;
                        String TargetIdentifier;
                        String FileVersion;
                        byte[] Filecontent;
                        Id = cursor.getInt(0);
                        TargetIdentifier = cursor.getString(1);
                        FileVersion = cursor.getString(2);
                        LogHelper.debug(TAG, "Id:" + Id);
                        LogHelper.debug(TAG, "TargetIdentifier:" + TargetIdentifier);
                        LogHelper.debug(TAG, "FileVersion:" + FileVersion);
                        // A positive id equal to the stored one means this content was already
                        // saved. The early return happens only if the file is still there;
                        // otherwise the row's blob is written again. With lastConfigID at its
                        // initial 0, the id > 0 check keeps a first run off this path.
                        if (Id > 0 && Id == lastConfigID) {
                            //与上次配置文件Id相等，直接读取文件即可
                            File file = new File(SETTING_FILE_NAME);
                            if (file.exists()) {
                                return 1;
                            }
                        }
                        Filecontent = cursor.getBlob(3);
                        LogHelper.debug("hos", "Filecontent:" + (Filecontent != null ? new String(Filecontent) : null));
                        // A null or empty blob is skipped, leaving the old file and stored id as
                        // they were. When several rows carry content, each overwrites the file and
                        // the id, so the last such row wins.
                        if (Filecontent != null && Filecontent.length != 0) {
                            //文件存在  则先删除
                            File file = new File(SETTING_FILE_NAME);
                            if (file.exists()) {
                                file.delete();
                            } else {
                                // The directory is created only when the file does not exist yet.
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                            }
                            OutputStream out = new FileOutputStream(SETTING_FILE_NAME);
                            out.write(Filecontent, 0, Filecontent.length);
                            out.close();
                            // The id is committed only after the file is fully written. A failed
                            // write is caught below as -2 and leaves the previous id, so the next
                            // run downloads again.
                            preferencesEditor.putInt("configID", Id);
                            preferencesEditor.commit();
                        }
                        cursor.moveToNext();
                    }
                    return 0;
                } else {
                    LogHelper.debug(TAG, "no data!");
                    return -1;
                }
            } else {
                LogHelper.debug(TAG, "cursor is null, lock failed, continue checking for update!");
                return -4;
            }
        } catch (Exception ex) {
            LogHelper.debug(TAG, "GetConfig open database error!", ex);
            return -2;
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogHelper.debug(TAG, "cursor close error!", e);
                return -3;
            }
        }
    }

    /**
     * Returns 0 once the tables have been rewritten, -1 without a DB helper, -2 when the
     * parsed XML yields fewer than two lists, and -4 on other exceptions.
     */
    public static int settingDBUpdate() {
        // Existing enable flags are read into maps before the tables are dropped; read after the
        // drop, the user's choices would be lost. Keys are setting keys and app ids, and a
        // duplicate key keeps the last row's flag.
        try {
            HandOffSetDBHelper dbHelper = HandOffSetManagerImpl.getInstance().getDBHelper();
            if (dbHelper == null) {
                LogHelper.debug(TAG, "settingDBUpdate: mDBHelper = null");
                return -1;
            } else {
                List<HandOffSetting> queryAllHandOffSet = dbHelper.queryAllHandOffSet();
                List<HandOffAppSet> queryAllHandOffAppSet = dbHelper.queryAllHandOffAppSet();
                HashMap<String, Boolean> settingHashMap = new HashMap<>();
                HashMap<String, Boolean> appSetHashMap = new HashMap<>();
                for (HandOffSetting handOffSetting : queryAllHandOffSet) {
                    settingHashMap.put(handOffSetting.getKey(), handOffSetting.isEnable());
                }
                for (HandOffAppSet handOffAppSet : queryAllHandOffAppSet) {
                    appSetHashMap.put(handOffAppSet.getAppId(), handOffAppSet.isEnable());
                }

                // Parses the downloaded file. Index 0 holds the settings list and index 1 the
                // app-set list, and both are cast unchecked below.
                List defaultConfig = ReadDefaultConfigHelper.readDefaultHandOffSetting(HandoffApplication.getInstance(), SETTING_FILE_NAME);
                if (defaultConfig.size() < 2) {
                    return -2;
                }

                List<HandOffSetting> handOffSettings = (List<HandOffSetting>) defaultConfig.get(0);
                // Defaults whose key was in the old table take the old flag. New entries keep the
                // XML default, and entries missing from the XML disappear with the rebuild.
                // Example: old 'a'=false with XML 'a'=true and 'b'=true gives 'a'=false, 'b'=true.
                for (HandOffSetting handOffSetting : handOffSettings) {
                    Boolean settingEnable = settingHashMap.get(handOffSetting.getKey());
                    if (settingEnable != null) {
                        handOffSetting.setEnable(settingEnable);
                    }
                }

                List<HandOffAppSet> handOffAppSets = (List<HandOffAppSet>) defaultConfig.get(1);
                for (HandOffAppSet handOffAppSet : handOffAppSets) {
                    Boolean appSetEnable = appSetHashMap.get(handOffAppSet.getAppId());
                    if (appSetEnable != null) {
                        handOffAppSet.setEnable(appSetEnable);
                    }
                }

                //保存默认分组
                if (handOffAppSets != null && !handOffAppSets.isEmpty()) {
                    // The first app set's group id is stored as the default group.
                    AppTools.putAppSetDefaultGroupId(HandoffApplication.getInstance(), handOffAppSets.get(0).getGroupId());
                }

                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                try {
                    // Drops, creates and fills both tables on the same writable database. Insert
                    // results are only logged, so a false result still leads to 0.
                    dbHelper.dropTable(sqLiteDatabase);
                    dbHelper.createTable(sqLiteDatabase);
                    boolean settingInsert = dbHelper.insertHandOffSets(handOffSettings, sqLiteDatabase);
                    boolean appSetInsert = dbHelper.insertHandOffAppSets(handOffAppSets, sqLiteDatabase);
                    LogHelper.debug(TAG, "sqLiteDatabase finish, settingResult:" + settingInsert + "  appSetResult:" + appSetInsert);
                } catch (Exception e) {
                    LogHelper.debug(TAG, "settingDBUpdate exception", e);
                    return -4;
                }
            }
            return 0;
        } catch (Exception e) {
            LogHelper.debug(TAG, "settingDBUpdate exception", e);
        }
        return -4;
    }

    /**
     * Runs an optional throttle, then getConfig, then the version check, and rebuilds the database
     * only for a newer XML version. With needInterval false the check runs at once and
     * lastCheckTime is left untouched.
     */
    public static void updateSettingOnline(boolean needInterval) {
        final String KEY_CONFIG_ID = "configID";
        final String KEY_LAST_CHECK_TIME = "lastCheckTime";
        final String KEY_XML_VERSION = "xmlVersion";
        SharedPreferences preferences = HandoffApplication.getInstance().getSharedPreferences("Unifyconfig", 0);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        if (needInterval) {
            //12小时查一次云端
            long lastCheckTime = preferences.getLong(KEY_LAST_CHECK_TIME, 0);
            long current = System.currentTimeMillis();
            // Proceeds when twelve hours have passed or the clock is behind the saved time.
            // Example: with saved 1,000, now 43,201,000 proceeds and now 5,000 returns. On a first
            // run the saved value is 0, so any current time passes. The time is stored before
            // querying, so a failed query still waits out the interval.
            if (current <= lastCheckTime || current >= (lastCheckTime + UPDATE_INTERVAL_TIME)) {
                preferencesEditor.putLong(KEY_LAST_CHECK_TIME, current);
                preferencesEditor.commit();
            } else {
                LogHelper.debug(TAG, "updateSettingOnline lastCheckTime:" + lastCheckTime + "  current:" + current);
                LogHelper.debug(TAG, "updateSettingOnline please check after:" + (lastCheckTime + UPDATE_INTERVAL_TIME));
                return;
            }
        }
        int lastConfigID = preferences.getInt(KEY_CONFIG_ID, INIT_VERSION_VALUE);
        LogHelper.debug(TAG, "updateSettingOnline configID lastID result:" + lastConfigID);
        int result = getConfig(IDENTIFIER, lastConfigID, preferencesEditor);

        // Results 0 and 1 both continue. With 0 and no row carrying content, the file may be
        // absent; the FileNotFoundException then leaves xmlVersion at -1, which is logged below.
        if (result >= 0) {
            long lastXMLVersion = preferences.getLong(KEY_XML_VERSION, INIT_VERSION_VALUE);
            long xmlVersion = INVALID_VERSION_VALUE;
            try {
                xmlVersion = ReadDefaultConfigHelper.checkXmlVersion(new FileInputStream(SETTING_FILE_NAME));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (xmlVersion < 0) {
                LogHelper.debug(TAG, "checkXMLVersion xmlVersion error:" + xmlVersion + "  Last:" + lastXMLVersion);
            } else {
                // Only a strictly higher version rebuilds the database, and that version is saved
                // only when settingDBUpdate succeeds. Because the config id is already committed,
                // a failed rebuild is retried on a later run through the result-1 path, which
                // reuses the saved file.
                if (xmlVersion > lastXMLVersion) {
                    //有新版本
                    if (settingDBUpdate() >= 0) {
                        LogHelper.debug(TAG, "settingDBUpdate success");
                        preferencesEditor.putLong(KEY_XML_VERSION, xmlVersion);
                        preferencesEditor.commit();
                    }
                } else {
                    LogHelper.debug(TAG, "updateSettingOnline checkXMLVersion fail now:" + xmlVersion + "  Last:" + lastXMLVersion);
                }
            }
        } else {
            LogHelper.debug(TAG, "updateSettingOnline getConfig result:" + result);
        }

    }
}
