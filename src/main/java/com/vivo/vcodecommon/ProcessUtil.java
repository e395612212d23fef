/*
 * Builds /proc paths for a process id: the maps path as a string, and the cmdline read with
 * FileUtils.readFirstLine. The Self variants pass the current pid.
 */
package com.vivo.vcodecommon;

import java.io.File;

import com.vivo.vcodecommon.file.FileUtils;

public final class ProcessUtil {

    private ProcessUtil() {
    }

    public static String getSelfMapsPath() {
        return getMapsPath(android.os.Process.myPid());
    }

    public static String getMapsPath(int pid) {
        // Example: pid 1234 gives "/proc/1234/maps".
        return StringUtils.concatNonNull("/proc/", pid, "/maps");
    }

    public static String getSelfCmdline() {
        return getCmdline(android.os.Process.myPid());
    }

    public static String getCmdline(int pid) {
        final String path = StringUtils.concatNonNull(File.separator, "proc", File.separator, pid, File.separator, "cmdline");
        return FileUtils.readFirstLine(new File(path));
    }
}
