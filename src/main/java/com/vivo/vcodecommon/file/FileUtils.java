/*
 * Static helpers that copy app or system assets, files and streams onto disk, read and write text,
 * list files recursively, take and release file locks, delete files, prune old files and copy
 * POSIX permissions. Most copy paths end in copyStream, which moves data in 1024-byte chunks, and
 * report success as the destination's absolute path or failure as null after logging.
 * writeStreamToFile is the exception: it throws instead. Streams are closed in finally blocks,
 * output before input. The class holds no mutable state; only tryLock and releaseLock are
 * synchronized, on the class object.
 */
package com.vivo.vcodecommon.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class FileUtils {

    private static final String tag = TagUtil.getTag(FileUtils.class);

    /**
     * Largest chunk copyStream moves per read; a 2500-byte source needs at least three reads
     * (1024, 1024, 452).
     */
    private static final int bufferSize = 1024;

    /**
     * Private constructor so the class is only used through its static methods.
     */
    private FileUtils() {
    }

    /**
     * Validates inputs, takes the app's AssetManager and delegates to copyAssetFile; returns the
     * written file's absolute path or null.
     */
    public static String copyAsset(Context context, String assetName,
            File dstDir, String dstName) {
        if (context == null || assetName == null || dstDir == null) {
            LogUtil.logError(
                    tag,
                    StringUtils.concatNonNull(
                            "invalid parameters, assetName: ",
                            assetName,
                            ", context: ",
                            context,
                            ", dstDir: ",
                            (dstDir == null) ? "" : dstDir.getAbsolutePath()));
            return null;
        }

        AssetManager assets = context.getAssets();
        // A null dstName reuses the asset path, so "data/a.bin" lands at dstDir/data/a.bin, and
        // copyAssetFile creates the data subfolder.
        if (dstName == null) {
            dstName = assetName;
        }
        return copyAssetFile(assets, assetName, dstDir, dstName);
    }

    /**
     * Shared by copyAsset and copySystemAsset; taking the AssetManager as a parameter lets the
     * same code copy from either app or system assets.
     */
    private static String copyAssetFile(AssetManager assets,
            String assetName, File dstDir, String dstName) {
        if (assets == null || assetName == null || dstDir == null
                || dstName == null) {
            LogUtil.logError(
                    tag,
                    StringUtils.concatNonNull(
                            "invalid parameters, assetName: ",
                            assetName,
                            ", dstDir: ",
                            (dstDir == null) ? "" : dstDir.getAbsolutePath(),
                            ", dstName:",
                            (dstName == null) ? "" : dstName));
            return null;
        }

        File dstFile = new File(dstDir, dstName);
        InputStream in = null;
        OutputStream out = null;
        try {
            // The parent can be deeper than dstDir when dstName contains separators, so creating
            // it here covers dstDir and any nested folders in one mkdirs call.
            File direcotry = dstFile.getParentFile();
            if (null != direcotry) {
                if (!direcotry.exists()) {
                    boolean ret = direcotry.mkdirs();
                    if (!ret) {
                        LogUtil.logError(tag, StringUtils.concatNonNull(
                                        dstFile, ": create parent failed"));
                        return null;
                    }
                }
            }
            in = assets.open(assetName);
            // FileOutputStream truncates an existing destination, so a copy replaces earlier
            // contents.
            out = new FileOutputStream(dstFile);
            copyStream(in, out);
            return dstFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.logInfoChunkedWithThrowable(tag,
                    "copyFromMyAppAssets Error", e);
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
        return null;
    }

    /**
     * Same as copyFileAs with the source's own name, so /a/b.txt copied to dir becomes dir/b.txt.
     */
    public static String copyFile(File from, File dstDir) {
        if (from == null || dstDir == null) {
            LogUtil.logError(tag, "Error[copyFile]: invalid parameters");
            return null;
        }

        String dstName = from.getName();
        return copyFileAs(from, dstDir, dstName);
    }

    /**
     * Unlike copyAssetFile, only dstDir itself is created; a dstName with subfolders needs those
     * folders to exist already.
     */
    public static String copyFileAs(File from, File dstDir, String dstName) {
        if (from == null || dstDir == null || dstName == null) {
            LogUtil.logError(tag, "Error[copyFile]: invalid parameters");
            return null;
        }

        if (!from.exists()) {
            LogUtil.logError(tag, StringUtils.concatNonNull(
                            from.getAbsolutePath(), ": No such file"));
            return null;
        }

        try {
            // Short-circuit: mkdirs runs only when dstDir is missing, and a false result from it
            // aborts the copy.
            if ((!dstDir.exists()) && (!dstDir.mkdirs())) {
                LogUtil.logError(tag, StringUtils.concatNonNull(
                                dstDir.getAbsolutePath(), ": create failed"));
                return null;
            }
        } catch (SecurityException e1) {
            LogUtil.logErrorWithThrowable(
                    tag,
                    StringUtils.concatNonNull(dstDir.getAbsolutePath(),
                            ": mkdir failed"), e1);
            return null;
        }

        File dstFile = new File(dstDir, dstName);

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(dstFile);
            copyStream(in, out);
            return dstFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.logInfoChunkedWithThrowable(tag, "copyFile Error", e);
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }

        return null;
    }

    /**
     * Throws on failure instead of returning null. Only the output stream is closed here; the
     * caller still owns and must close data.
     */
    public static String writeStreamToFile(InputStream data, File dstDir,
            String dstName) throws SecurityException, IOException {
        if (data == null || dstDir == null) {
            LogUtil.logError(tag, "Error[copyFile]: invalid parameters");
            throw new IllegalArgumentException();
        }

        if (!dstDir.exists()) {
            // Existence is re-checked instead of using mkdirs' return value, so a folder created
            // meanwhile by another thread still counts as success.
            dstDir.mkdirs();
            if (!dstDir.exists()) {
                LogUtil.logError(tag, StringUtils.concatNonNull(
                                dstDir.getAbsolutePath(), ": create failed"));
                throw new SecurityException("create dir failed");
            }
        }

        File dstFile = new File(dstDir, dstName);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstFile);
            copyStream(data, out);
            return dstFile.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.logInfoChunkedWithThrowable(tag, "copyFile Error", e);
            // The original exception is only logged; callers receive a new IOException without
            // message or cause.
            throw new IOException();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * ownerOnly=false grants read, write and execute to every user where the file system allows
     * it; a missing file is left alone and the boolean results are ignored.
     */
    public static void setAllPermissions(File file) {
        if (file.exists()) {
            file.setWritable(true, false);
            file.setReadable(true, false);
            file.setExecutable(true, false);
        }
    }

    /**
     * Depth-first walk that adds only non-directory entries. The filter is applied to directories
     * too, so a rejected folder is never descended into.
     */
    private static void collectFiles(List<File> files, File folder,
            FileFilter filter) {
        if ((!folder.exists()) || (!folder.isDirectory())) {
            return;
        }

        File[] tmp = folder.listFiles(filter);
        // listFiles returns null on an I/O error or when access is denied; that branch is then
        // skipped.
        if (tmp == null) {
            return;
        }

        for (File child : tmp) {
            if (child.isDirectory()) {
                collectFiles(files, child, filter);
            } else {
                files.add(child);
            }
        }
    }

    /**
     * Returns null for a null or non-directory folder, and an empty list for a folder with no
     * matching files.
     */
    public static List<File> listFiles(File folder, FileFilter filter) {
        if ((folder == null) || (!folder.isDirectory()) || (!folder.exists())) {
            return null;
        }
        ArrayList<File> files = new ArrayList<>();
        collectFiles(files, folder, filter);
        return files;
    }

    public static String readFirstLineFromPath(String path) {
        return readFirstLine(new File(path));
    }

    /**
     * Returns the first line with surrounding whitespace trimmed, null for an empty file, and null
     * after logging when the file cannot be opened or read.
     */
    public static String readFirstLine(File file) {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String temp = br.readLine();
            if (temp != null) {
                temp = temp.trim();
            }
            return temp;
        } catch (Exception e) {
            LogUtil.logInfoChunkedWithThrowable(tag, "", e);
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(fr);
        }
        return null;
    }

    /**
     * readLine drops line terminators, so "a\nb\n" comes back as "ab"; an empty file yields "" and
     * a missing one null.
     */
    public static String readFileContent(File file) {
        if (!file.exists()) {
            return null;
        }
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            StringBuilder content = new StringBuilder();
            String temp = null;
            while ((temp = br.readLine()) != null) {
                content.append(temp);
            }
            return content.toString();
        } catch (Exception e) {
            LogUtil.logInfoChunkedWithThrowable(tag, "", e);
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(fr);
        }
        return null;
    }

    /**
     * FileWriter truncates and writes with the platform default charset; true is returned only
     * after the flush succeeds, and any exception yields false.
     */
    public static boolean writeFile(File file, String data) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            bw.write(data);
            bw.flush();
            return true;
        } catch (Exception e) {
            LogUtil.logInfoChunkedWithThrowable(tag, "", e);
        } finally {
            IoUtils.closeQuietly(bw);
            IoUtils.closeQuietly(fw);
        }
        return false;
    }

    /**
     * The buffer is sized from available() on the freshly opened stream and filled by one read
     * call; a missing or unreadable file gives null.
     */
    public static byte[] readFileBytes(File file) {
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        FileInputStream fis = null;
        byte[] bytes = null;
        try {
            fis = new FileInputStream(file);
            bytes = new byte[fis.available()];
            fis.read(bytes);
        } catch (Exception e) {
            LogUtil.logError(tag, "read file error " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return bytes;
    }

    /**
     * 从输入流拷贝到输出流。
     */
    private static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        // A null stream on either side copies nothing and returns normally.
        if (in == null || out == null) {
            return;
        }
        byte[] buf = new byte[bufferSize];
        int len;
        // read returns -1 at end of stream; only len bytes are written because the last chunk
        // usually fills only part of buf.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // Flushing here pushes buffered bytes out before callers close the stream.
        out.flush();
    }

    /**
     * 获取文件锁，重复加锁时抛出 OverlappingFileLockException。
     *
     * @param channel 加锁的文件对应的channel
     * @param shared  是否获取共享锁
     */
    public static synchronized FileLock tryLock(FileChannel channel,
            boolean shared) throws OverlappingFileLockException {
        // The shared branch locks the range 0..Long.MAX_VALUE, the same range the no-argument
        // tryLock covers, so both modes lock the whole file. The result is null when another
        // process holds a conflicting lock or an IOException occurs; an overlapping lock taken
        // within this JVM is rethrown to the caller.
        FileLock fileLock = null;
        try {
            if (shared) {
                // Per FileChannel rules a shared lock needs a channel opened for reading, and an
                // exclusive one needs a channel opened for writing.
                fileLock = channel.tryLock(0L, Long.MAX_VALUE, true);
            } else {
                fileLock = channel.tryLock();
            }
        } catch (IOException e) {
            LogUtil.logInfoChunkedWithThrowable(tag, "try lock IOExcept", e);
        } catch (OverlappingFileLockException e) {
            LogUtil.logInfoChunkedWithThrowable(tag,
                    "You have own the lock! do not lock again!", e);
            throw e;
        }
        return fileLock;
    }

    /**
     * 释放文件锁
     */
    public static synchronized void releaseLock(FileLock fileLock) {
        // A null lock, such as a failed tryLock result, is ignored so callers can release
        // unconditionally.
        if (fileLock == null) {
            return;
        }
        try {
            fileLock.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the destination and its parent if missing, then copies with a single transferTo
     * call; success means the transferred count equals the source length, so a transfer that moves
     * fewer bytes reports false.
     */
    public static boolean copyFileChannel(File from, File to) {
        FileChannel inChannel = null, outChannel = null;
        boolean res = false;
        try {
            // elapsedRealtime is monotonic, so the logged copy time is unaffected by wall-clock
            // changes.
            long time = SystemClock.elapsedRealtime();
            if (!to.exists()) {
                if (to.getParentFile() != null) {
                    to.getParentFile().mkdirs();
                }
                to.createNewFile();
            }
            inChannel = new FileInputStream(from).getChannel();
            outChannel = new FileOutputStream(to).getChannel();
            long len = inChannel.transferTo(0, inChannel.size(), outChannel);
            long copyTime = SystemClock.elapsedRealtime() - time;
            LogUtil.logInfoChunked(
                            tag,
                            StringUtils.concatNonNull("Copy[",
                                    from.getAbsolutePath(), "->",
                                    to.getAbsolutePath(), "],spent ", copyTime, "ms"));
            // Any exception, including a missing source, leaves res false.
            res = (len == from.length());
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(
                    tag,
                    StringUtils.concatNonNull("Error: Copy[",
                            from.getAbsolutePath(), "->", to.getAbsolutePath(),
                            "]"), e);
        } finally {
            // Closing a channel obtained from a file stream also closes that stream.
            IoUtils.closeQuietly(inChannel);
            IoUtils.closeQuietly(outChannel);
        }
        return res;
    }

    /**
     * Deletes dir/name if it exists; a failed delete is logged, and exceptions are swallowed so
     * the call never throws.
     */
    public static void deleteNamedFile(File dir, String name) {
        if (dir == null || name == null) {
            return;
        }

        try {
            File file = new File(dir, name);
            if (file.exists() && (!file.delete())) {
                LogUtil.logError(tag, "delete error: " + file);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false for null, a missing file, a failed delete or an exception; File.delete does
     * not remove a non-empty directory.
     */
    public static boolean delete(File file) {
        boolean res = false;
        try {
            if (file != null && file.exists()) {
                res = file.delete();
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Case-sensitive substring match per line. An empty keyWord matches every line. Null means
     * invalid input or a read error, while an empty list means no line matched.
     */
    public static ArrayList<String> readLinesContaining(File f,
            String keyWord) {
        if (keyWord == null || f == null || !f.exists()) {
            return null;
        }
        ArrayList<String> list = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(f);
            br = new BufferedReader(fr);
            String line;
            list = new ArrayList<String>();
            while ((line = br.readLine()) != null) {
                if (line.contains(keyWord)) {
                    list.add(line);
                }
            }
            return list;
        } catch (Exception e) {
            LogUtil.logInfoChunkedWithThrowable(tag, "", e);
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(fr);
        }
        return null;
    }

    /**
     * to is the full destination path, not a folder; its parent folders are created first, and
     * failure to create them returns null.
     */
    public static String copyFileCreatingParents(File from, File to) {
        if (from == null || to == null) {
            return null;
        }
        if (!from.exists()) {
            LogUtil.logError(tag,
                    StringUtils.concatNonNull(from.getAbsolutePath(),
                            ": No such file"));
            return null;
        }
        File toParent = to.getParentFile();
        if (!toParent.exists()) {
            if (!toParent.mkdirs()) {
                return null;
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copyStream(in, out);
            return to.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.logInfoChunked(tag, "copyFile Error" + e.getMessage());
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
        return null;
    }

    /**
     * Prunes direct children of parent in two passes: first by age relative to time, then by
     * count. Times are in the same units as lastModified. Subfolders are not recursed into, and
     * non-empty ones survive delete.
     */
    public static void deleteOldFiles(File parent, long time, long oldTime, int maxSize) {
        if (parent == null || !parent.exists()) {
        	LogUtil.logError(tag, "deleteFileByCreateDate: invalid parameters");
            return;
        }

        try {
            File[] files = parent.listFiles();
            if (files == null) {
                return;
            }

            for (File file : files) {
                long lastModified = file.lastModified();
                LogUtil.logDebug(tag, "lastModified = " + lastModified + ", flag = " + ((time - lastModified) > oldTime) + ", fileName = " + file.getName());
                // The absolute difference also removes entries dated far after time. With
                // time=10000 and oldTime=3000, lastModified 6000 and 14000 are deleted (difference
                // 4000), while 8000 is kept.
                if (Math.abs(time - lastModified) > oldTime) {
                    file.delete();
                }
            }

            // Listing again keeps entries removed by the age pass out of the count checked against
            // maxSize.
            files = parent.listFiles();
            if (files == null) {
                return;
            }

            int length = files.length;

            if (length > maxSize) {
                // Sorts newest first, keeps the first maxSize entries and deletes the rest.
                // Example: 7 entries with maxSize 5 deletes the two oldest.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });
                for (int i = maxSize; i < length; i++) {
                    files[i].delete();
                }
            }

        } catch (Exception e) {
            LogUtil.logError(tag, "deleteFileByCreateDate error! " + e.getMessage());
        }
    }

    /**
     * Copy file permissions, including User, Group and bit flags.
     *
     * @param src source file
     * @param dst destination file
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void copyPermissions(File src, File dst) throws IOException {
        // chmod runs before chown, so when chown fails (changing owner usually needs privilege)
        // the mode change already made stays in place.
        try {
            StructStat stat = Os.stat(src.getAbsolutePath());
            Os.chmod(dst.getAbsolutePath(), stat.st_mode);
            Os.chown(dst.getAbsolutePath(), stat.st_uid, stat.st_gid);
        } catch (Exception e) {
            // Only ErrnoException is logged; any other exception is swallowed without a trace.
            if (e instanceof ErrnoException) {
                LogUtil.logError(tag, "copyPermissions error! " + e.getMessage());
            }
        }
    }

    /**
     * Same contract as copyAsset, but it reads from the system AssetManager instead of the app's.
     */
    public static String copySystemAsset(String assetName, File dstDir,
                                   String dstName) {
        if (assetName == null || dstDir == null) {
            LogUtil.logError(tag, StringUtils.concatNonNull("invalid parameters, assetName: ", assetName,
                        ", dstDir: ", (dstDir == null) ? "" : dstDir.getAbsolutePath()));
            return null;
        }

        if (dstName == null) {
            dstName = assetName;
        }

        try {
        	// getSystem is looked up and invoked by reflection on every call; a missing or
        	// inaccessible method, or a failed copy, ends in null after logging.
        	Class assetMgrClass = Class.forName("android.content.res.AssetManager");
        	Method systemFunction = assetMgrClass.getMethod("getSystem");
        	// invoke gets null as receiver because getSystem is called as a static method.
        	AssetManager assets = (AssetManager) systemFunction.invoke(null);
        	return copyAssetFile(assets, assetName, dstDir, dstName);
        } catch (Exception e) {
            LogUtil.logInfoChunkedWithThrowable(tag, "copySystemAsset reflect error", e);
        }
        return null;
    }

}
