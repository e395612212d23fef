/*
 * Builds File handles for cache data kept in a "vcode" folder under the app's files directory, and
 * finds stale dated files in that folder. A dated name is a caller's name, an underscore and a day
 * formatted as yyyyMMdd. getCurrentFile yields today's name, while getPreviousFiles scans the
 * folder for names of that shape whose date part parses strictly but differs from today. The
 * folder is resolved once and kept in a static field, so later calls reuse it whatever context
 * they pass.
 */
package com.vivo.vcodecommon.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CacheFiles {

    private static final String logTag = TagUtil.getTag(CacheFiles.class);
    // 缓存目录
    private static File cacheDir;
    private static final String SEPARATOR = "_";
    private static final String DATE_PATTERN = "yyyyMMdd";

    /**
     * 获取缓存目录
     *
     * @param context context
     * @return 文件保存目录
     */
    private static File resolveDir(Context context) {
        // Once cacheDir is set it is reused, so a null context still works after an earlier call
        // supplied one; before that, this method returns null.
        if (cacheDir == null && context != null) {
            File filesDir = context.getFilesDir();
            cacheDir = new File(filesDir, "vcode");
        }
        return cacheDir;
    }

    /**
     * 根据文件名构建相应的文件
     *
     * @param fileName name
     * @return 文件
     */
    private static File fileIn(Context context, String fileName) {
        File saveDir = resolveDir(context);
        if (saveDir == null) {
            LogUtil.logError(logTag, "build2File dir is null");
            return null;
        }
        if (!saveDir.exists()) {
            // A failed mkdirs is only logged and the File is still returned, so the failure shows
            // up later when something writes into it.
            if (!saveDir.mkdirs()) {
                LogUtil.logError(logTag, "mkdirs failed:" + saveDir.getAbsolutePath());
            }
        }
        return new File(saveDir, fileName);
    }


    /**
     * 获取当前文件
     *
     * @param name    name
     * @param context context
     * @return 对应的文件
     */
    public static File getCurrentFile(Context context, String name) {
        if (name == null || context == null) {
            LogUtil.logError(logTag, "getCurrentFile name or context is null");
            return null;
        }
        // The date part is the device's current day in the default time zone. After midnight the
        // same name maps to a new file, and the older one becomes a candidate for
        // getPreviousFiles.
        String fileName = StringUtils.concatNonNull(name,
                SEPARATOR,
                new SimpleDateFormat(
                        DATE_PATTERN,
                        Locale.CHINA
                ).format(new Date()));
        return fileIn(context, fileName);
    }


    /**
     * 检查文件名过期不
     *
     * @param date 时间
     * @return true or false
     */
    private static boolean isExpired(String date) {
        SimpleDateFormat format = new SimpleDateFormat(
                DATE_PATTERN, Locale.CHINA
        );
        // Non-lenient parsing rejects out-of-range parts, such as month 13, that a lenient parse
        // would roll over into a later date.
        try {
            // 严格检查日期
            format.setLenient(false);
            // 能解析成功，则是date文件
            format.parse(date);
            // 当前日期不同，则是过期文件
            if (!(date.equals(format.format(new Date())))) {
                return true;
            }
        } catch (ParseException e) {
            // 解析不成功，不是date文件
        }
        // Both today's date and any suffix that fails to parse count as not expired, so the file
        // currently in use is never returned as a previous file.
        return false;
    }

    /**
     * 获取文件
     *
     * @param context context
     * @param fileName name
     * @return file
     */
    public static File getFile(Context context, String fileName) {
        if (fileName == null || context == null) {
            LogUtil.logError(logTag, "getFile name or context is null");
            return null;
        }
        return fileIn(context, fileName);
    }

    /**
     * 获取以前的文件
     *
     * @param context context
     * @param name    name
     * @return 以前的文件
     */
    public static File[] getPreviousFiles(Context context, final String name) {
        if (name == null) {
            LogUtil.logError(logTag, "getPreviousFile name is null");
            return null;
        }
        File saveDir = resolveDir(context);
        if (saveDir == null) {
            LogUtil.logError(logTag, "getPreviousFile saveDir is null");
            return null;
        }
        // 文件不存在
        if (!saveDir.exists()) {
            LogUtil.logInfoChunked(
                    logTag, "getPreviousFile, no such directory:" + saveDir.getAbsolutePath());
            return null;
        }
        // The filter runs once for each directory entry. The result is null when the folder cannot
        // be listed and an empty array when nothing matches.
        return saveDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name1) {
                if (TextUtils.isEmpty(name1)) {
                    return false;
                }
                // 包含name
                if (name1.contains(StringUtils.concatNonNull(name, "_"))) {
                    // For name "quality", the entry "m1_quality_<date>" passes: the last
                    // underscore splits off "<date>", and "_m1_quality" ends with "_quality". The
                    // entry "m1_xquality_<date>" also contains "quality_", but "_m1_xquality" does
                    // not end with "_quality", so it is rejected.
                    int separator = name1.lastIndexOf("_");
                    // error file, or name is not the whole segment before the date (as in
                    // "<moduleId>_quality_<date>" for name "quality");
                    if (separator == name1.length() - 1
                            || !("_" + name1.substring(0, separator)).endsWith("_" + name)) {
                        return false;
                    }
                    // Only the text after the last underscore is checked as a date, so a name that
                    // itself contains underscores still matches.
                    return isExpired(name1.substring(separator + 1));
                }
                return false;
            }
        });
    }
}
