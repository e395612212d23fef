/*
 * Small file helpers: one takes the last segment of a path, and the other reads a whole text file
 * into one string.
 */
package com.vivo.vcodetransfer.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import vivo.util.VLog;

public class FileUtils {
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return null;

        // If there is no slash, pos is -1 and the whole string is returned; a trailing slash gives
        // null. For example, "a/b.txt" yields "b.txt" and "a/" yields null.
        int pos = filePath.lastIndexOf("/");
        if (pos < filePath.length() - 1) {
            return filePath.substring(pos + 1);
        }

        return null;
    }

    public static String readFileToString(String label, File file) {
        if (!file.exists()) {
            return null;
        }

        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            StringBuilder builder = new StringBuilder();
            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, so lines are joined with no separator; the method
                // returns null for a missing file or a read error.
                builder.append(tmp);
            }
            return builder.toString();
        } catch (Exception e) {
            VLog.i(label, "", e);
            return null;
        } finally {
            IoUtils.closeQuietly(label, bufferedReader);
            IoUtils.closeQuietly(label, fileReader);
        }
    }
}
