/*
 * Reads a whole asset file into a String decoded as UTF-8; a read failure is logged and returned
 * as null, so callers must check for null.
 */
package com.vivo.connbase.file;

import android.content.Context;

import app.obvezo.ConnLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the app's asset files (service_mapping.json).
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /** Returns the asset's text, or null when it can't be read. */
    public static String readFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read blocks until at least one byte arrives or returns -1 at the end, so the loop
            // ends only at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding once after the loop keeps a multi-byte UTF-8 character intact even when it
            // is split across two 4096-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ConnLog.error(TAG, "readFile " + name + " error:" + e);
            return null;
        }
    }
}
