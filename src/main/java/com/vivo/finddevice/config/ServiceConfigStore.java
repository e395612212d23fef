/*
 * Stores service configs per package and on/off user switches per serial in SharedPreferences.
 * Each package gets its own config file, named from a prefix plus the package name, holding an
 * id_set of signatures and one Gson JSON string per signature. A shared index file lists under
 * pkg_set the packages added by a save and not yet dropped by a remove that emptied their id set.
 * getAllServiceConfigs walks that index and then each package's id set. User switches live in a
 * second file per package as one boolean per serial, read as true when absent; isSupported checks
 * the installed app version through PackageManager.
 */
package com.vivo.finddevice.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServiceConfigStore {
    /**
     * The package name is appended to this prefix, so each package's configs sit in a separate
     * preferences file.
     */
    private static final String CUSTOM_CONFIG_PREFIX = "pref_ser_custom_cfg_"; /* custom config from PKG */
    private static final String PREFIX_USER_OPTION = "pref_user_ser_opt_cfg_";
    /**
     * Index file of packages that have saved configs, used by getAllServiceConfigs to find the
     * per-package files.
     */
    private static final String PKG_CONFIG_PREF_NAME = "pkg_with_custom_service_config";
    private static final String ID_SET_KEY = "id_set";
    private static final String PKG_SET_KEY = "pkg_set";

    //获取服务配置前缀
    private String getCustomConfigPrefix(String pkgName) {
        return CUSTOM_CONFIG_PREFIX + pkgName;
    }

    //获取用户选项前缀
    private String getUserOptionPrefix(String pkgName) {
        return PREFIX_USER_OPTION + pkgName;
    }

    private void addPackage(String pkg, Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The set returned by getStringSet must not be modified,
        // so it is copied into a new HashSet before the change.
        SharedPreferences pkgSharedPreferences = context.getSharedPreferences(PKG_CONFIG_PREF_NAME, 0);
        Set<String> pkgSet = new HashSet<>(pkgSharedPreferences.getStringSet(PKG_SET_KEY, new HashSet<>()));
        pkgSet.add(pkg);
        SharedPreferences.Editor editor = pkgSharedPreferences.edit();
        editor.putStringSet(PKG_SET_KEY, pkgSet);
        // commit writes at once; adding a package already listed leaves the set the same.
        editor.commit();
    }

    private void removePackage(String pkg, Context context) {
        SharedPreferences pkgSharedPreferences = context.getSharedPreferences(PKG_CONFIG_PREF_NAME, 0);
        Set<String> pkgSet = new HashSet<>(pkgSharedPreferences.getStringSet(PKG_SET_KEY, new HashSet<>()));
        // Removing a package that is not listed just writes the same set back.
        pkgSet.remove(pkg);
        SharedPreferences.Editor editor = pkgSharedPreferences.edit();
        editor.putStringSet(PKG_SET_KEY, pkgSet);
        editor.commit();
    }

    public ServiceConfig getServiceConfig(String pkgName, String sn, Context context) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(sn) || context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(getCustomConfigPrefix(pkgName), 0);
        // sn is the key under which saveServiceConfig stored the config, which is its signature.
        String configStr = sharedPreferences.getString(sn, null);
        if (TextUtils.isEmpty(configStr)) {
            return null;
        }
        Gson gson = new Gson();
        ServiceConfig config = null;
        try {
            // Malformed JSON is logged and null is returned, the same as for a missing entry.
            config = gson.fromJson(configStr, ServiceConfig.class);
        } catch (Exception e) {
            ConnLog.error("getServiceConfig", "2json error", e);
        }
        return config;
    }

    public List<ServiceConfig> getAllServiceConfigs(Context context) {
        List<ServiceConfig> serviceConfigs = new ArrayList<>();
        Gson gson = new Gson();
        SharedPreferences pkgSharedPreferences = context.getSharedPreferences(PKG_CONFIG_PREF_NAME, 0);
        // This set is only read, so no copy is made. HashSet order is not fixed, so the list has
        // no set order; empty entries and entries that fail to parse are skipped.
        Set<String> pkgSet = pkgSharedPreferences.getStringSet(PKG_SET_KEY, new HashSet<>());
        for(String pkg: pkgSet) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(getCustomConfigPrefix(pkg), 0);
            Set<String> idSet = sharedPreferences.getStringSet(ID_SET_KEY, new HashSet<>());
            for (String id : idSet) {
                String cfgStr = sharedPreferences.getString(id, null);
                if (!TextUtils.isEmpty(cfgStr)) {
                    try {
                        ServiceConfig config = gson.fromJson(cfgStr, ServiceConfig.class);
                        serviceConfigs.add(config);
                    } catch (Exception e) {
                        ConnLog.error("getAllServiceConfigs", "2json error", e);
                    }
                }
            }
        }

        return serviceConfigs;
    }

    public boolean saveServiceConfig(String pkgName, ServiceConfig config, Context context) {
        // The signature is the storage key, so a config without one cannot be saved.
        if (TextUtils.isEmpty(pkgName) || config == null || TextUtils.isEmpty(config.getSignature()) || context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(getCustomConfigPrefix(pkgName), 0);
        Set<String> idSet = new HashSet<>(sharedPreferences.getStringSet(ID_SET_KEY, new HashSet<>()));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        idSet.add(config.getSignature());
        // After the add the set holds at least one id, so the package is always indexed. That
        // index write is committed on its own, before the config file.
        if (idSet.size() > 0) {
            addPackage(pkgName, context);
        }
        editor.putStringSet(ID_SET_KEY, idSet);

        Gson gson = new Gson();
        String configStr = gson.toJson(config);
        // Saving again with the same signature replaces the earlier JSON; the id set ignores the
        // repeated id.
        editor.putString(config.getSignature(), configStr);

        // Returns whether the config file write succeeded; the result of the index write is not
        // included.
        return editor.commit();
    }

    public boolean removeServiceConfig(String pkgName, String sn, Context context) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(sn) || context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(getCustomConfigPrefix(pkgName), 0);
        Set<String> idSet = new HashSet<>(sharedPreferences.getStringSet(ID_SET_KEY, new HashSet<>()));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        idSet.remove(sn);
        // Example: ids {"a"} with sn "a" leaves an empty set, so the package is dropped from the
        // index; an unknown sn on an already empty set drops it too. The user switch stored for sn
        // is left as it is.
        if (idSet.size() < 1) {
            removePackage(pkgName, context);
        }
        editor.putStringSet(ID_SET_KEY, idSet);
        editor.remove(sn);

        return editor.commit();
    }

    public boolean disableUserOption(String pkgName, String sn, Context context) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(sn) || context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(getUserOptionPrefix(pkgName), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as an explicit false; enableUserOption writes true under the same key, and
        // isUserEnabled reads it.
        editor.putBoolean(sn, false);
        return editor.commit();
    }

    public boolean enableUserOption(String pkgName, String sn, Context context) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(sn) || context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(getUserOptionPrefix(pkgName), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(sn, true);
        return editor.commit();
    }

    /** Whether pkgName is installed at minVersionCode or later. */
    public boolean isSupported(String pkgName, long minVersionCode, Context context) {
        try {
            // getLongVersionCode needs API level 28. A package that is not installed throws
            // NameNotFoundException, which is caught as false, like any other exception. Example:
            // installed version 120 against a minimum of 100 gives true, and against 130 gives
            // false.
            return context.getPackageManager().getPackageInfo(pkgName, 0).getLongVersionCode() >= minVersionCode;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isUserEnabled(String pkgName, String sn, Context context) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(sn) || context == null) {
            return false;
        }

        // A serial never switched off counts as enabled; only an explicit false written by
        // disableUserOption turns it off.
        return context.getSharedPreferences(getUserOptionPrefix(pkgName), 0).getBoolean(sn, true);
    }

}
