/*
 * Static logging helpers over VLog. Debug and verbose output is gated on LogSwitch.isEnabled(),
 * and long messages are split into 4000-character pieces. Other helpers format or persist
 * throwables, maps, streams and stack traces. chunkLog emits the leading full pieces and hands
 * back the tail, which each caller logs itself, so the returned int comes from that last line. The
 * error, warning, info-chunked and stream helpers log whatever the switch state.
 */
package com.vivo.vcodecommon.log;

import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.file.FileUtils;
import com.vivo.vcodecommon.file.IoUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import vivo.util.VLog;

public final class LogUtil {

    /**
     * Upper bound on the characters in each emitted log line when a message is split.
     */
    private static final int MAX_CHUNK_LENGTH = 4000;

    /**
     * In test debug mode the message is logged at info level, whole and unsplit, even when the
     * switch is off; otherwise it is logged at debug level only when LogSwitch allows, and 0 is
     * returned when suppressed.
     */
    public static int logDebug(String tag, String msg) {
        if (TestUtil.isDebugMode()) {
            return VLog.i(tag, msg);
        }
        if (LogSwitch.isEnabled()) {
            if (!TextUtils.isEmpty(msg)) {
                if (msg.length() > MAX_CHUNK_LENGTH) {
                    msg = chunkLog(tag, msg, true);
                }
            }
            return VLog.d(tag, msg);
        }
        return 0;
    }

    /*
     * 每隔4000个字符打印一条日志，直到其不足4000符
     */
    private static String chunkLog(String tag, String msg, boolean debug) {
        // A 9,500-character message logs characters 0–3999 and 4000–7999 here and returns the last
        // 1,500. An input longer than 4000 always leaves a tail of 1 to 4000 characters, and a
        // message of exactly 4000 is not split.
        while (msg.length() > MAX_CHUNK_LENGTH) {
            if (debug) {
                VLog.d(tag, msg.substring(0, MAX_CHUNK_LENGTH));
            } else {
                VLog.i(tag, msg.substring(0, MAX_CHUNK_LENGTH));
            }
            msg = msg.substring(MAX_CHUNK_LENGTH);
        }
        return msg;
    }

    /**
     * Same as logDebug but without the test-mode path; the throwable is attached only to the final
     * piece.
     */
    public static int logDebugWithThrowable(String tag, String msg, Throwable tr) {
        if (LogSwitch.isEnabled()) {
            if (!TextUtils.isEmpty(msg)) {
                if (msg.length() > MAX_CHUNK_LENGTH) {
                    msg = chunkLog(tag, msg, true);
                }
            }
            return VLog.d(tag, msg, tr);
        }
        return 0;
    }

    /**
     * Produces, for example, "uid: 10123, pid: 4567, tid: 4570(2)": the OS thread id followed by
     * the Java Thread id in parentheses.
     */
    public static String getProcessInfo() {
        int uid = Process.myUid();
        int pid = Process.myPid();
        int tid = Process.myTid();
        Thread thread = Thread.currentThread();
        long id = thread.getId();
        String stringBuilder = "uid: " + uid +
                ", pid: " + pid +
                ", tid: " + tid +
                "(" + id + ")";
        return stringBuilder;
    }

    /**
     * Each line is logged at info level. Closing the reader also closes the wrapped stream, and a
     * read failure is routed to logThrowable.
     */
    public static void logStream(String tag, InputStream is) {
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                VLog.i(tag, line);
            }
        } catch (Throwable tr) {
            logThrowable(tag, tr);
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(isr);
        }
    }

    /**
     * FileWriter opens without append, so each call replaces the file with a ">>> start: <millis>"
     * line followed by the log text.
     */
    public static void saveLog(String tag, String savePath, String log) {
        if (tag == null || savePath == null || log == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            File file = new File(savePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fw = new FileWriter(file.getAbsoluteFile());
            bw = new BufferedWriter(fw);
            bw.write(">>> start: " + currentTimeMillis + "\n" + log + "\n");
        } catch (Exception e) {
            VLog.e(tag == null ? "" : tag, "saveLog", e);
        } finally {
            // The buffered writer is closed first so that its buffer is flushed into fw before fw
            // itself is closed.
            IoUtils.closeQuietly(bw);
            IoUtils.closeQuietly(fw);
        }
    }

    /**
     * Null arguments throw rather than being skipped. The "Suppressed:" header is always written,
     * even when there are none, and suppressed throwables are joined with tabs on one line. Only
     * the direct cause's toString is added, not its frames or deeper causes.
     */
    public static void logThrowable(String tag, Throwable tr) {
        if (tag == null || tr == null) {
            throw new NullPointerException();
        }
        // 输出格式与Throwable#printStackTrace()相近，并附带suppressed和cause
        StringBuilder sb = new StringBuilder();
        sb.append(tr).append("\n");

        StackTraceElement[] stackTrace = tr.getStackTrace();
        for (StackTraceElement ele : stackTrace) {
            sb.append("\tat ").append(ele).append("\n");
        }
        sb.append("\n").append("Suppressed: ").append("\n");

        Throwable[] suppressed = tr.getSuppressed();
        for (Throwable t : suppressed) {
            sb.append("\t").append(t);
        }
        sb.append("\n");

        Throwable cause = tr.getCause();
        if (cause != null) {
            sb.append("Caused by: ").append("\n");
            sb.append("\t").append(cause).append("\n");
        }
        VLog.i(tag, sb.toString());
    }

    public static void logMap(String tag, Map<String, String> m) {
        if (LogSwitch.isEnabled() && tag != null && m != null) {
            // The capacity is only a hint. Each entry becomes a "[key:value]" line, and the result
            // goes through logDebug, so test mode and chunking apply.
            StringBuilder sb = new StringBuilder(m.size());
            Iterator<Map.Entry<String, String>> iterator = m.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append('[').append(key).append(":")
                        .append(value).append(']').append("\n");
            }
            sb.append("\n");
            logDebug(tag, sb.toString());
        }
    }

    public static int logError(String tag, String msg) {
        return VLog.e(tag, msg);
    }

    public static int logErrorWithThrowable(String tag, String msg, Throwable tr) {
        return VLog.e(tag, msg, tr);
    }

    public static int logWarningThrowable(String tag, Throwable tr) {
        return VLog.w(tag, tr);
    }

    /**
     * The collected frames include getStackTrace and this method itself. The text goes to
     * my_stack_trace.txt at the root of external storage, and each call replaces the previous
     * file.
     */
    public static void saveStackTrace() {
        File sdCard = Environment.getExternalStorageDirectory();
        StringBuilder str = new StringBuilder();
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        for (StackTraceElement element : stack) {
            str.append(element.toString()).append("\n");
        }

        saveLog("saveStackTrace", StringUtils.concatNonNull(sdCard.getAbsolutePath(), File.separator, "my_stack_trace.txt"), str.toString());
    }

    /**
     * Logged at info level whatever the LogSwitch state.
     */
    public static int logInfoChunked(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
           if (msg.length() > MAX_CHUNK_LENGTH) {
               msg = chunkLog(tag, msg, false);
           }
        }
        return VLog.i(tag, msg);
    }

    public static int logInfoChunkedWithThrowable(String tag, String msg, Throwable tr) {
        if (!TextUtils.isEmpty(msg)) {
            if (msg.length() > MAX_CHUNK_LENGTH) {
                msg = chunkLog(tag, msg, false);
            }
        }
        return VLog.i(tag, msg, tr);
    }

    /**
     * Verbose output is emitted only when LogSwitch is enabled; 0 is returned otherwise.
     */
    public static int logVerboseWithThrowable(String tag, String msg, Throwable tr) {
        if (LogSwitch.isEnabled()) {
            return VLog.v(tag, msg, tr);
        }
        return 0;
    }

    /**
     * Logs at debug level each line of the file at ProcessUtil.getSelfMapsPath() that
     * FileUtils.readLinesContaining returns for filter; a null list logs nothing.
     */
    public static void dumpLogFile(String tag, String filter) {
        if (LogSwitch.isEnabled() &&
                tag != null && filter != null) {
            File file = new File(ProcessUtil.getSelfMapsPath());
            ArrayList<String> strings = FileUtils.readLinesContaining(file, filter);
            if (strings != null) {
                Iterator<String> iterator = strings.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (next != null) {
                        VLog.d(tag, next);
                    }
                }
            }
        }
    }

    public static int logVerbose(String tag, String msg) {
        if (LogSwitch.isEnabled()) {
            return VLog.v(tag, msg);
        }
        return 0;
    }

    public static int logWarningWithMessage(String tag, String msg, Throwable throwable) {
        return VLog.w(tag, msg, throwable);
    }

    public static int logWarning(String tag, String msg) {
        return VLog.w(tag, msg);
    }
}
