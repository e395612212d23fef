package com.vivo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.obvezo.ConnLog;

public class AssetFileUtils {
    private static final String LOG_TAG = "AssetFileUtils";
    public static String assetFolder = "privacy";
    public static String assetRoot = "file:///android_asset/privacy";

    public static String getAssetPath(Context context, String assetName) {
        StringBuilder path = new StringBuilder();
        String locale = null;
        // From API 24 the configuration holds a locale list, and only its first, preferred entry
        // is used; older releases expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale country = context.getResources().getConfiguration().getLocales().get(0);
            if (country != null) {
                locale = country.toString();
            }
        } else {
            locale = context.getResources().getConfiguration().locale.toString();
        }
        // The fallback "zh_CN" folder is used without a hasAsset check.
        if (locale != null && hasAsset(context, locale, assetName)) {
            path.append(assetRoot);
            path.append(File.separator);
        } else {
            path.append(assetRoot);
            path.append(File.separator);
            locale = "zh_CN";
        }
        // Locale.toString joins language and country with an underscore, so an en-US device yields
        // ".../privacy/en_US/<assetName>".
        path.append(locale);
        path.append(File.separator);
        path.append(assetName);
        return path.toString();
    }

    private static boolean hasAsset(Context context, String folderName, String assetName) {
        AssetManager manager = context.getAssets();
        if (manager == null || TextUtils.isEmpty(folderName) || TextUtils.isEmpty(assetName)) {
            return false;
        }
        try {
            // Lists assets/privacy/<folderName>; only an exact, case-sensitive name match counts,
            // and a listing error yields false.
            String[] fileNames = manager.list(assetFolder + "/" + folderName);
            for (String name : fileNames) {
                if (assetName.equals(name)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getLocaleFolder(Context context, String assetName) {
        String assetFolderName;
        Locale locale = Locale.getDefault();
        // Built from the JVM default Locale rather than the resource configuration; for
        // Locale("fr", "FR") this is "fr_FR".
        String assetFolderName2 = locale.getLanguage() + "_" + locale.getCountry();
        ConnLog.info(LOG_TAG, "assetFolderName = " + assetFolderName2);
        if (hasAsset(context, assetFolderName2, assetName)) {
            assetFolderName = assetFolder + "/" + assetFolderName2;
        } else {
            assetFolderName = assetFolder + "/" + "en_US";
        }
        // Returns a path relative to the asset root, such as "privacy/en_US", not a URL; this is
        // the form AssetManager.open and readAssetText accept once a file name is appended.
        return assetFolderName;
    }

    // Reads the asset as UTF-8 text with line breaks dropped; returns "" if it cannot be read.
    public static String readAssetText(Context context, String fileName) {
        AssetManager manager = context.getResources().getAssets();
        if (manager != null) {
            // The three readers are closed in reverse order when the block exits, whether it
            // returns or throws.
            try (InputStream stream = manager.open(fileName);
                 InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                 BufferedReader bufferedReader = new BufferedReader(reader)) {
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    text.append(line);
                }
                return text.toString();
            } catch (IOException e) {
                ConnLog.error(LOG_TAG, "getStringFromFile error");
            }
        }
        return "";
    }
}
