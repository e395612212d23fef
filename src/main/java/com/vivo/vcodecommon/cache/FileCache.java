/*
 * Keeps one value of type T in memory and mirrors it to a single file as JSON using Gson. A write
 * updates the in-memory copy only after the file write succeeds. A read reloads the value from the
 * file when the file exists and otherwise returns the last value held. Before any successful read
 * or write, that value is a fresh instance from T's no-argument constructor, or null if one cannot
 * be created.
 */
package com.vivo.vcodecommon.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.FileUtils;
import com.vivo.vcodecommon.log.LogUtil;

import java.io.File;

/**
 * 描述：file cache
 */
public class FileCache<T> implements Cache<T> {
    private static final String logTag = TagUtil.getTag(FileCache.class);
    private final String tag;
    private final Class<T> type;
    private final File file;
    /**
     * value to save
     */
    private T value;
    private Gson serializer;

    public FileCache(Class<T> type, File file) {
        this.type = type;
        this.tag = TagUtil.getTag(type);
        this.file = file;
        // With a null file, the serializer and value both stay null; write and read check the file
        // first, so the serializer is never used in that case.
        if (file == null) {
            LogUtil.logError(logTag, "CacheImpl invalid params");
        } else {
            serializer = new GsonBuilder().create();
            try {
                // Reflection needs an accessible no-argument constructor. Any failure is logged
                // and leaves value null, so read returns null until data arrives.
                this.value = type.newInstance();
            } catch (Exception e) {
                LogUtil.logErrorWithThrowable(tag, "Error:", e);
            }
        }
    }

    @Override
    public void write(T value) {
        if (file != null && value != null) {
            String json = serializer.toJson(value);
            // Because value changes only on success, a failed write leaves the cache holding the
            // previous value.
            if (!FileUtils.writeFile(file, json)) {
                LogUtil.logError(tag, "write error: " + file.getAbsolutePath());
            } else {
                this.value = value;
            }
        }
    }

    @Override
    public void clear() {
        // Only the file is removed and value is left as it was, so a read after clear returns the
        // last value held in memory.
        if (file != null && file.exists()) {
            try {
                if (!file.delete()) {
                    LogUtil.logError(tag,
                            "delete error:" + file.getAbsolutePath());
                }
            } catch (Exception e) {
                LogUtil.logErrorWithThrowable(tag,
                        "delete error:" + file.getAbsolutePath(), e);
            }
        }
    }

    @Override
    public T read() {
        if (file != null && file.exists()) {
            String content = FileUtils.readFileContent(file);
            if (content != null) {
                try {
                    // On a parse error the corrupt file is deleted, and the previous value is kept
                    // and returned.
                    this.value = serializer.fromJson(content, type);
                } catch (Throwable t) {
                    clear();
                    LogUtil.logError(tag, StringUtils.concatNonNull(
                            "parse ", file.getAbsolutePath(),
                            " content error:", content));
                }
            } else {
                LogUtil.logError(tag, "read content is null: " + file.getAbsolutePath());
            }
        }
        return this.value;
    }
}
