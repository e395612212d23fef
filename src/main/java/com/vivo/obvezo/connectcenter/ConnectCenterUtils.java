/*
 * Reads feature versions from the application metadata of the obvezo, connect-center and vdfs
 * packages, and classifies the calling app. Each version getter returns the integer under its
 * metadata key, or 0 when the package is missing, has no metadata or the lookup fails.
 * isSupportConnectCenter combines the connect-center and obvezo readings into a level of 0, 1 or
 * 2. isSystemApp decides whether the calling app counts as a system app from its flags and
 * platform signatures.
 */
package com.vivo.obvezo.connectcenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import androidx.annotation.NonNull;

public class ConnectCenterUtils {
    private static final String TAG = "ConnectCenterUtils";
    private static final String CONNECT_VDFS_SUPPORT = "vivo.vdfs.service.version";
    private static final String CONNECT_CENTER_SUPPORT = "vivo.obvezo.connectcenter.version";
    private static final String OBVEZO_SUPPORT = "com.vivo.obvezo.sdk.version";
    /**
     * Result levels of isSupportConnectCenter: none, obvezo only, and obvezo together with connect
     * center.
     */
    private static final int VAL_SUPPORT_NONE = 0;
    private static final int VAL_SUPPORT_OBVEZO = 1;
    private static final int VAL_SUPPORT_ALL = 2;

    /**
     * Minimum metadata values: the connect-center key must be at least 1 and the obvezo key at
     * least 4.
     */
    private static final int CC_SUPPORT = 1;
    private static final int CONN_SUPPORT = 4;

    public static final String OBVEZO_PKG_NAME = "com.vivo.obvezo";
    public static final String VDFS_PKG_NAME= "com.vivo.vdfs";
    private static final String CONNECT_CENTER_PKG_NAME = "com.vivo.obvezo.connectcenter";
    public static final  String COM_VIVO_EXHEALTH = "com.vivo.exhealth";

    public static final int CONNECT_CENTER_SUPPORT_VERSION = 1;
    public static final int CONNECT_VDFS_SUPPORT_VERSION = 7;
    public static final int PAD_SUPPORT_COMM_SHARE_VERSION = 11;

    public static int getObveZoVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(OBVEZO_PKG_NAME, PackageManager.GET_META_DATA);
            // getApplicationInfo throws when the package is not installed, and metaData is null
            // when the package declares none; both cases fall to the catch. A missing key makes
            // getInt return 0.
            return info.metaData.getInt(OBVEZO_SUPPORT);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getObveZoVersion -- CC, ex = " + ex);
            return 0;
        }
    }

    /**
     * Same lookup as getObveZoVersion, applied to the connect-center package and key;
     * getVdfsVersion below does the same for vdfs.
     */
    public static int getConnectCenterVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(CONNECT_CENTER_PKG_NAME, PackageManager.GET_META_DATA);
            return info.metaData.getInt(CONNECT_CENTER_SUPPORT);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getConnectCenterVersion -- CC, ex = " + ex);
            return 0;
        }
    }

    public static int getVdfsVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(VDFS_PKG_NAME, PackageManager.GET_META_DATA);
            return info.metaData.getInt(CONNECT_VDFS_SUPPORT);
        } catch (Exception ex) {
            LogUtil.e(TAG, "getVdfsVersion -- CC, ex = " + ex);
            return 0;
        }
    }

    /**
     * 创建PackageManager对象\n
     * 使用PackageManager.getApplicationInfo，获取指定name的应用程序信息\n
     * 读取该应用程序的meta_data信息\n
     *
     * @return 0 都不支持 1 仅支持 obvezo 2 同时支持 obvezo 和连接中心
     */

    public static int isSupportConnectCenter(Context context) {
        PackageManager pm = context.getPackageManager();
        // Each lookup has its own try block, so a missing connect-center package leaves this level
        // at none and the obvezo lookup still runs.
        int connectCenterVersion = VAL_SUPPORT_NONE;
        try {
            ApplicationInfo info = pm.getApplicationInfo(CONNECT_CENTER_PKG_NAME, PackageManager.GET_META_DATA);
            int meta = info.metaData.getInt(CONNECT_CENTER_SUPPORT);
            // A meta value of 1 or higher counts as supported.
            connectCenterVersion = (meta >= CC_SUPPORT ? 1 : 0);
        } catch (Exception ex) {
            LogUtil.e(TAG, "isSupportConnectCenter -- CC, ex = " + ex);
        }
        int obvezoVersion = VAL_SUPPORT_NONE;
        try {
            ApplicationInfo info = pm.getApplicationInfo(OBVEZO_PKG_NAME, PackageManager.GET_META_DATA);

            int meta = info.metaData.getInt(OBVEZO_SUPPORT);
            // A obvezo meta below 4 gives 0 whatever the connect-center result. Examples:
            // connect-center 1 with obvezo 5 gives 2; connect-center absent with obvezo 4
            // gives 1; obvezo 3 gives 0.
            obvezoVersion = meta >= CONN_SUPPORT ? (connectCenterVersion != VAL_SUPPORT_NONE ? VAL_SUPPORT_ALL : VAL_SUPPORT_OBVEZO) : VAL_SUPPORT_NONE;
        } catch (Exception ex) {
            LogUtil.e(TAG, "isSupportConnectCenter -- obvezo, ex = " + ex);
        }
        // Only the obvezo-derived value is returned, so the connect-center reading matters only
        // when the obvezo check passes. A failed obvezo lookup returns 0.
        return obvezoVersion;
    }

    public static boolean isSystemApp(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                LogUtil.e(TAG, "[isSystemApp] applicationInfo can't get. return. ");
                return false;
            }

            // This package returns false before the flag and signature checks, even if it carries
            // system flags.
            if (TextUtils.equals(applicationInfo.packageName, COM_VIVO_EXHEALTH)) {
                // 出海健康
                LogUtil.e(TAG, "[isSystemApp] ex oversea health is not system signature. ");
                return false;
            }

            boolean isVivoApk = isVivoApk(context, applicationInfo.packageName);
            // Any one of the three conditions is enough: installed on the system image, updated
            // over a system app, or signed like a platform package.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || isVivoApk) {
                LogUtil.e(TAG, "[isSystemApp] FLAG_SYSTEM: " + (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) +
                        ", FLAG_UPDATED_SYSTEM_APP: " + (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) +
                        ", vivo apk : " + isVivoApk);
                return true;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "[isSystemApp] e: " + ex);
        }

        return false;
    }

    /**
     * Compares pkgName's signing certificates with those of the framework package and three
     * built-in packages. A match with any of them returns true, and checking stops at the first
     * match.
     */
    private static boolean isVivoApk(@NonNull Context context, @NonNull String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.checkSignatures("android",pkgName) ==
                PackageManager.SIGNATURE_MATCH ||
                packageManager.checkSignatures("com.android.providers.contacts", pkgName) ==
                        PackageManager.SIGNATURE_MATCH ||
                packageManager.checkSignatures("com.android.providers.media", pkgName) ==
                        PackageManager.SIGNATURE_MATCH ||
                packageManager.checkSignatures("com.android.mms", pkgName) ==
                        PackageManager.SIGNATURE_MATCH;
    }
}
