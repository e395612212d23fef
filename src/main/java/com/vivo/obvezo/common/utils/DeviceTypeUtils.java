/*
 * Converts between numeric device type ids and their type names, and maps a type name to the
 * package name of the app that handles that kind of device. The id and name lookups share one
 * table, while the package lookup uses its own switch.
 */
package com.vivo.obvezo.common.utils;

import android.text.TextUtils;

import com.vivo.obvezo.connectcenter.CCPackageName;
import com.vivo.handoff.core.annotation.DeviceTypeName;
import com.torviria.core.utils.VReflectionUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceTypeUtils {
    private static final String FOLD_TYPE = "FOLD";
    private static final String FLIP_TYPE = "FLIP";

    /**
     * The table covers ids 1 to 14, one name per id, and is built by a double-brace anonymous
     * HashMap subclass.
     */
    private static final Map<Integer, String> DEVICE_TYPE_NAMES = new HashMap<Integer, String>() {
        {
            put(1, "PHONE");
            put(2, "PAD");
            put(3, "PC");
            put(4, "WATCH");
            put(5, "HEADSET");
            put(6, "TV");
            put(7, "CAR");
            put(8, "VIRTUALPAD");
            put(9, "VIRTUALPHONE");
            put(10, "IOT");
            put(11, "CAR_KEY");
            put(12, "PRINTER");
            put(13, "IPHONE");
            put(14, "IPAD");
        }
    };

    /**
     * Searches the table's values in a linear scan, so an unknown or null name returns -1. For
     * example, "TV" gives 6, while "FOLD" and "FLIP" are not in the table and give 1, the PHONE
     * id.
     */
    public static int getDeviceTypeId(String deviceTypeName) {
        int typeId = -1;
        if (DEVICE_TYPE_NAMES.containsValue(deviceTypeName)) {
            for (Map.Entry<Integer, String> entry : DEVICE_TYPE_NAMES.entrySet()) {
                if (deviceTypeName.equals(entry.getValue())) {
                    typeId = entry.getKey();
                    break;
                }
            }
        } else if (FOLD_TYPE.equals(deviceTypeName) || FLIP_TYPE.equals(deviceTypeName)) {
            // foldable and flip devices count as phones
            typeId = 1;
        }
        return typeId;
    }

    /**
     * A null or empty name gives "". The switch matches exact upper-case names only, so "FOLD",
     * "FLIP", "UNKNOWN" and any unlisted name fall to default and give "", even though
     * getDeviceTypeId counts "FOLD" as a phone.
     */
    public static String getPackageNameForType(String deviceTypeName, String headsetName) {
        if (TextUtils.isEmpty(deviceTypeName)) {
            return "";
        }

        String pkgName;
        switch (deviceTypeName) {
            case "PHONE":
            case "PAD":
            case "VIRTUALPHONE":
            case "VIRTUALPAD":
                pkgName = CCPackageName.PKG_OBVEZO;
                break;
            case "WATCH":
                // When VReflectionUtils.isOverSeas() returns true, the _EX variant of the package
                // is chosen.
                if (VReflectionUtils.isOverSeas()) {
                    pkgName = CCPackageName.PKG_HEALTH_EX;
                } else {
                    pkgName = CCPackageName.PKG_HEALTH;
                }
                break;
            case "HEADSET":
                // headsetName is compared as text. "2" selects PKG_HEADSET_AIRPODS and "1" selects
                // PKG_HEADSET_DEMO; any other value, including null, falls through to the TWS
                // packages.
                if (TextUtils.equals(String.valueOf(2), headsetName)) {
                    pkgName = CCPackageName.PKG_HEADSET_AIRPODS;
                } else if(TextUtils.equals(String.valueOf(1), headsetName)){
                    pkgName = CCPackageName.PKG_HEADSET_DEMO;
                } else {
                    if (VReflectionUtils.isOverSeas()) {
                        pkgName = CCPackageName.PKG_TWS_EX;
                    } else {
                        pkgName = CCPackageName.PKG_TWS;
                    }
                }
                break;
            case "PC":
            case "IPAD":
                pkgName = CCPackageName.PKG_PCSUITE;
                break;
            case "TV":
                pkgName = CCPackageName.PKG_UPNPSERVER;
                break;
            case "CAR":
            case "CAR_KEY":
                pkgName = CCPackageName.PKG_CAR;
                break;
            case "IOT":
                pkgName = CCPackageName.PKG_VHOME;
                break;
            case "PRINTER":
                pkgName = CCPackageName.PKG_PRINT;
                break;
            case "UNKNOWN":
            default:
                pkgName = "";
                break;
        }

        return pkgName;
    }

    /**
     * Ids missing from the table, such as 0 or 15, give "UNKNOWN".
     */
    @DeviceTypeName
    public static String getDeviceTypeName(int typeId) {
        String name = "UNKNOWN";
        if (DEVICE_TYPE_NAMES.containsKey(typeId)) {
            name = DEVICE_TYPE_NAMES.get(typeId);
        }
        return name;
    }

}
