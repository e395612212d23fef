/*
 * Stores module file payloads under the app's files directory and keeps that directory pruned.
 * copyFile runs a cleanup when more than eight hours have passed since the recorded clear time,
 * checks free storage, then writes the bytes, reporting each kind of failure to QualityManager as
 * a discard. Cleanup removes files older than seven days and then trims what remains to 1000
 * entries. buildFileName and getFileName form and split underscore-separated names.
 */
package com.vivo.vcodeimpl.params;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.FileUtils;
import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.store.AppPrefs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public final class ModuleFileManager {
    private static final String tag = TagUtil.getTag(ModuleFileManager.class);

    private ModuleFileManager() {

    }

    /**
     * The first pass deletes files whose modification time is more than invalidTime away from
     * currentTime, in either direction. The second pass re-lists the directory and deletes every
     * entry from index maxSize onward.
     */
    private static int deleteOutdatedFiles(File targetDir, long currentTime, long invalidTime, int maxSize) {
        int deletedCount = 0;
        if (targetDir == null || !targetDir.exists()) {
            LogUtil.logError(tag, "deleteFileByCreateDate: invalid parameters");
            return deletedCount;
        }
        try {
            LogUtil.logDebug(tag, "invalidTime = " + invalidTime + ", maxSize = " + maxSize);
            File[] files = targetDir.listFiles();
            if (files == null) {
                return deletedCount;
            }
            for (File file : files) {
                long lastModified = file.lastModified();
                LogUtil.logDebug(tag, "lastModified = " + lastModified + ", fileName = " + file.getName());
                if (Math.abs(currentTime - lastModified) > invalidTime) {
                    // The count goes up for every delete call, whatever delete returns.
                    file.delete();
                    deletedCount++;
                }
            }
            files = targetDir.listFiles();
            if (files == null || files.length == 0) {
                return deletedCount;
            }
            // Keep at most maxSize of the remaining files
            final int fileCount = files.length;
            if (fileCount <= maxSize) {
                return deletedCount;
            }
            // Which files survive depends on the listing order, which File.listFiles does not
            // specify.
            for (int j = maxSize; j < fileCount; j++) {
                files[j].delete();
                deletedCount++;
            }
        } catch (Exception e) {
            LogUtil.logError(tag, "deleteFileByCreateDate error! " + e.getMessage());
        }
        return deletedCount;
    }

    public static String getModuleFileDir() {
        return TrackerConfigImpl.getInstance().getContext().getFilesDir() + "/vcode/module_file";
    }

    /**
     * Returns the text after the second underscore. For "a_b_c" the loop stops at index 3 and
     * returns substring(4), which is "c". With fewer than two underscores, or when the second
     * underscore is the last character, the index reaches the end and the placeholder name is
     * returned.
     */
    public static String getFileName(String saveResult) {
        char[] chars = saveResult.toCharArray();
        int underscoreCount = 0;
        int index = 0;
        for (char ch : chars) {
            if (ch == '_') {
                underscoreCount++;
            }
            if (underscoreCount == 2) {
                break;
            }
            index++;
        }
        String fileName;
        if (index + 1 < saveResult.length()) {
            fileName = saveResult.substring(index + 1);
        } else {
            fileName = "temp_get_name_error";
        }
        LogUtil.logDebug(tag, "getFileName = " + fileName);
        return fileName;
    }

    /**
     * For example ("click", "x1") gives "click_<current millis>_x1".
     */
    public static String buildFileName(String eventName, String salt) {
        return eventName + '_' + System.currentTimeMillis() + '_' + salt;
    }

    /**
     * Returns the result of writeStreamToFile, or "" when storage is low or any exception is
     * caught. Each failure path reports a discard to QualityManager with its own code.
     */
    public static String copyFile(String moduleId, byte[] source, String dest, String eventName) {
        String result = "";
        ByteArrayInputStream inputStream = null;
        try {
            // 8 * 3600 * 1000 is 28,800,000 ms, or eight hours. Taking the absolute difference
            // also triggers a cleanup when the stored time lies in the future.
            if (Math.abs(AppPrefs.FileClearPrefs.getFileClearTime() - System.currentTimeMillis()) > 8 * 3600 * 1000) {
                deleteInvalidFile(moduleId);
            }
            if (!ConfigManager.getInstance().isStorageAvailable()) {
                QualityManager.getInstance().onDiscard(moduleId, 1, eventName);
                LogUtil.logError(tag, "copyFile error no left space < 300M");
                return result;
            }
            inputStream = new ByteArrayInputStream(source);
            File sourceDir = new File(getModuleFileDir());
            result = FileUtils.writeStreamToFile(inputStream, sourceDir, dest);
        } catch (SecurityException e) {
            QualityManager.getInstance().onDiscard(moduleId, 5, eventName);
            LogUtil.logError(tag, "copyFile error " + e.getMessage());
        } catch (IOException e) {
            QualityManager.getInstance().onDiscard(moduleId, 53);
            LogUtil.logError(tag, "copyFile error " + e.getMessage());
        } catch (Exception e) {
            QualityManager.getInstance().onDiscard(moduleId, 100, eventName);
            LogUtil.logError(tag, "copyFile error " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        LogUtil.logInfoChunked(tag, "copyFile saveResult = " + result);
        return result;
    }

    /**
     * When the directory does not exist the clear time is not updated, so every copyFile call
     * checks again.
     */
    private static void deleteInvalidFile(String moduleId) {
        try {
            File moduleFileDir = new File(getModuleFileDir());
            if (!moduleFileDir.exists()) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // The clear time is recorded before deleting, so a failed cleanup still waits eight
            // hours before the next try.
            AppPrefs.FileClearPrefs.setFileClearTime(currentTime);
            // 604,800,000 ms is seven days, which fits in an int.
            long invalidTime = 7 * 24 * 3600 * 1000;
            int maxSize = 1000;
            int deletedCount = deleteOutdatedFiles(moduleFileDir, currentTime, invalidTime, maxSize);
            QualityManager.getInstance().onDiscard(moduleId, 1, deletedCount);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(tag, "deleteInvalidFile error ", e);
        }
    }
}
