package com.vivo.abe.unifiedconfig;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system's unified-config provider (content://com.vivo.abe.unifiedconfig.provider/configs),
 * which belongs to another app. It serves the configs it is given: those inserted through
 * insert() (columns module, type, engine_version, identifier, id, version, content) and, at start,
 * each asset unifiedconfig/&lt;module&gt;/&lt;identifier&gt;.xml (id 1, version "1"). A query's
 * selection args are {module, type, engine version, identifier}; an inserted config matches on all
 * four, an asset one on module and identifier. Rows: id, identifier, file version, file content.
 */
public class UnifiedConfigProvider extends ContentProvider {
    private static final String ASSET_DIR = "unifiedconfig";
    private static final String[] COLUMNS = {"id", "identifier", "fileversion", "filecontent"};

    private static final class Config {
        String module;
        String type;
        String engineVersion;
        String identifier;
        int id;
        String version;
        byte[] content;
    }

    private final List<Config> configs = new ArrayList<>();

    @Override
    public boolean onCreate() {
        try {
            load(getContext().getAssets(), "");
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /** Loads each asset file under unifiedconfig/, path relative to it: module/identifier.xml. */
    private void load(AssetManager assets, String path) throws IOException {
        String[] entries = assets.list(path.isEmpty() ? ASSET_DIR : ASSET_DIR + "/" + path);
        for (String entry : entries == null ? new String[0] : entries) {
            String relative = path.isEmpty() ? entry : path + "/" + entry;
            byte[] content;
            try (InputStream in = assets.open(ASSET_DIR + "/" + relative)) {
                content = readAll(in);
            } catch (IOException notAFile) {
                load(assets, relative);
                continue;
            }
            int slash = relative.indexOf('/');
            if (slash <= 0) {
                continue;
            }
            String file = relative.substring(slash + 1);
            Config config = new Config();
            config.module = relative.substring(0, slash);
            config.identifier = file.endsWith(".xml") ? file.substring(0, file.length() - 4) : file;
            config.id = 1;
            config.version = "1";
            config.content = content;
            configs.add(config);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean matches(String given, String asked) {
        return given == null || given.equals(asked);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (selectionArgs == null || selectionArgs.length < 4) {
            return cursor;
        }
        synchronized (configs) {
            for (Config c : configs) {
                if (matches(c.module, selectionArgs[0]) && matches(c.type, selectionArgs[1])
                        && matches(c.engineVersion, selectionArgs[2]) && matches(c.identifier, selectionArgs[3])) {
                    cursor.addRow(new Object[]{c.id, c.identifier, c.version, c.content});
                }
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Config config = new Config();
        config.module = values.getAsString("module");
        config.type = values.getAsString("type");
        config.engineVersion = values.getAsString("engine_version");
        config.identifier = values.getAsString("identifier");
        Integer id = values.getAsInteger("id");
        config.id = id == null ? 1 : id;
        config.version = values.getAsString("version");
        config.content = values.getAsByteArray("content");
        synchronized (configs) {
            configs.removeIf(c -> c.id == config.id && String.valueOf(c.identifier).equals(config.identifier));
            configs.add(config);
        }
        return Uri.withAppendedPath(uri, String.valueOf(config.id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
