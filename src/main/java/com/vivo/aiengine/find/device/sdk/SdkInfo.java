package com.vivo.aiengine.find.device.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.vivo.aiengine.find.device.sdk.impl.FoundDeviceConstants;

/**
 * Publish sdk version info
 */
public class SdkInfo {

    private static final String TAG = "IoT-SdkInfo";
    /**
     * Version of this client SDK. It is separate from the service version that
     * getScanServiceVersion reads from the service package metadata.
     */
    public static final int SDK_VERSION_CODE = 16;

    /**
     * According to the service used by the caller, the SDK version of the corresponding service is returned.
     *
     * @param context Context
     * @return sdk version of the scan service, or -1
     */
    public static int getScanServiceVersion(Context context) {
        // A null context, a missing package and missing metadata all yield -1.
        if (context == null) {
            return -1;
        }

        // Obvezo is queried whenever isPackageExist accepts it; otherwise the engine package is
        // queried. If the chosen package is not installed, the catch below returns -1.
        String packageName = existObvezo(context) ? FoundDeviceConstants.OBVEZO_PACKAGE : FoundDeviceConstants.ENGINE_PACKAGE;
        try {
            return getSdkVersionCodeByName(context, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean existObvezo(Context context) {
        return isPackageExist(context, FoundDeviceConstants.OBVEZO_PACKAGE);
    }


    /**
     * Gets the specified package version code from the service data metadata bundle.
     *
     * @param context   Context
     * @param pkgName   package name
     * @return int      sdk version
     * @throws PackageManager.NameNotFoundException
     */
    private static int getSdkVersionCodeByName(Context context, String pkgName)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        if (ai == null || ai.metaData == null) {
            return -1;
        }

        // The metadata version is read only from a system app, an updated system app, or a package
        // signed like "android". Any other package with the same name yields -1.
        if (isSystemApp(ai.flags) || isSystemSignature(pkgName, context)) {
            return ai.metaData.getInt("com.vivo.aiengine.scan.service.version", -1);
        }
        return -1;
    }

    public static long getVersionCodeByPkg(Context context, String pkgName) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            // On API 28 and later the long version code also carries the major part. A failed
            // lookup is logged and leaves 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = Integer.valueOf(packageInfo.versionCode).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG,"getVersionCodeByPkg " + pkgName + ", version = " + versionCode);
        return versionCode;
    }




    /**
     * Returns true only when the package is installed and is a system app, an updated system app,
     * or shares the "android" signature. A package installed only by the user returns false.
     */
    public static boolean isPackageExist(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        || (context.getPackageManager().checkSignatures("android", pkgName) == PackageManager.SIGNATURE_MATCH);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    private static boolean isSystemApp(int flags) {
        return ((flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                || ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    private static boolean isSystemSignature(String pkgName, Context context) {
        return (context.getPackageManager().checkSignatures("android", pkgName)
                == PackageManager.SIGNATURE_MATCH);
    }


}
