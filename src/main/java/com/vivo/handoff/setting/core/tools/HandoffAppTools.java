/*
 * Helpers for apps that declare handoff support through manifest meta-data, plus package, memory
 * and storage queries and triggers for connection and upgrade checks. An app's handoff id is read
 * from its application meta-data by getHandoffAppId, which accepts only non-negative all-digit
 * values. getAllSupportHandoffApps applies this to every launcher-visible package, and
 * getSupportHandoffApp applies it to one named package. The connection check runs only when
 * HandOffSetManagerImpl reports the connect base permission, and the upgrade check is handed to
 * the upgrade helper.
 */
package com.vivo.handoff.setting.core.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.ConnectBoolCallback;
import app.connect.ConnectionClient;
import app.connect.ConnectionManager;
import app.log.LogHelper;
import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.update.IUpgradeCallBack;
import com.vivo.handoff.setting.update.VivoBaseUpgrageModleHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HandoffAppTools
{
	private final static String TAG = "HandoffAppTools";
	private final static String SUPPORT_HANDOFF_NAME = "vivo.handoff.app.id";
	private final static String SUPPORT_HANDOFF_LAUNCH_SERVICE_NAME = "vivo.handoff.launch.service";
	/** Upgrade check started from the settings screen by the user. */
	public final static int CONFIG_SETTING = VivoBaseUpgrageModleHelper.FLAG_CHECK_BY_USER;
	/** Background upgrade check started once the connection base permission is granted. */
	public final static int CONFIG_PERMISSION_GRANTED = VivoBaseUpgrageModleHelper.DEFAULT;
	/** Upgrade result: a newer version is ready to install. */
	public final static int RESULT_READY = VivoBaseUpgrageModleHelper.RESPONSE_UPDATE_REQUIRED;

	public static void checkConnectInfor(@NonNull final Context context, ConnectBoolCallback callback)
	{
		// The permission status is read first; when it is false or the context is null, the
		// callback is never invoked.
		boolean connectPermission = HandOffSetManagerImpl.getInstance()
			.getConnectBasePermissionHelper()
			.tryGetConnectBasePermissionStatus();
		LogHelper.debug(TAG, "checkConnectInfor connectPermission: " + connectPermission);

		if (context != null && connectPermission)
		{
			final ConnectionClient manage = ConnectionManager.getConnectionClient(context);
			manage.checkConnectInfo(callback);
		}
	}

	public static void checkUpgrade(@NonNull Context context, @NonNull int type, IUpgradeCallBack callBack)
	{
		if (context != null)
		{
			// The type is one of the CONFIG_ constants and picks a user-started or background
			// check.
			VivoBaseUpgrageModleHelper.checkVersionAndUpgrade(context, type, callBack);
		}
	}

	public static android.content.pm.ActivityInfo getActivityInfo(PackageInfo packageInfo, int activityId)
	{
		try
		{
			// Returns the first activity whose activity-id meta-data equals activityId; an
			// activityId of 0 also matches any activity that has meta-data but lacks the key,
			// since 0 is the default. A null activities array throws inside the try and yields
			// null.
			for (ActivityInfo item : packageInfo.activities)
			{
				if (item.metaData != null)
				{
					if (item.metaData.getInt("vivo.handoff.activity.id", 0) == activityId)
					{
						return item;
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static Map<String, String> getAllSupportHandoffApps(@NonNull Context context)
	{
		Map<String, String> infos = new HashMap<>();
		final PackageManager packageManager = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only packages with a MAIN/LAUNCHER activity are considered; a package with several
		// launcher activities is put again with the same id.
		final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos)
		{
			String appPackage = resolveInfo.activityInfo.packageName;
			String appId = getHandoffAppId(packageManager, appPackage);
			if (TextUtils.isEmpty(appId))
				continue;

			infos.put(appPackage, appId);
		}

		return infos;
	}

	private static Bundle getAppMetaDataBundle(final PackageManager pm, final String pkg)
	{
		final int flag = PackageManager.GET_META_DATA;
		Bundle metaDataBundle = null;
		try
		{
			// A package that is not installed leaves the result null, which callers treat like
			// absent meta-data.
			final ApplicationInfo ai = pm.getApplicationInfo(pkg, flag);
			metaDataBundle = ai.metaData;
		} catch (final PackageManager.NameNotFoundException e)
		{

		}
		return metaDataBundle;
	}

	@Nullable
	public static String getHandoffAppId(PackageManager packageManager, String appPackage)
	{
		String appId = null;

		try
		{
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
			final Bundle bundle = applicationInfo.metaData;
			if (bundle != null)
			{
				Object object = bundle.get(SUPPORT_HANDOFF_NAME);
				if (object != null)
				{
					// The meta-data value is turned into a string first, so an integer 12 or the
					// string "12" both give id "12", while "-3", "1a" or a float 7.0 give -1 and
					// no id.
					int pkgKey = matchInt(String.valueOf(object), -1);

					if (pkgKey >= 0)
					{
						appId = String.valueOf(pkgKey);
					}
				}
			}
		} catch (Exception e)
		{
			// Failures such as a missing package are logged and give a null id.
			LogDelegate.debug(TAG, "getHandoffAppId appPackage:%s failed; e:%s",appPackage, e.getMessage());
		}

		return appId;
	}

	@Nullable
	public static String getHandoffLaunchServiceName(PackageManager packageManager, String appPackage)
	{
		try
		{
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
			final Bundle bundle = applicationInfo.metaData;
			// Returns null when the package is missing or declares no launch-service meta-data.
			if (bundle != null)
				return bundle.getString(SUPPORT_HANDOFF_LAUNCH_SERVICE_NAME);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static int getLauncherMetaData(Context context)
	{
		final String keyMeta = "launch_handoff_app_by_launcher";
		final PackageManager pm = context.getPackageManager();
		// Reads an int flag from a fixed launcher package's meta-data; 0 when that package or key
		// is absent.
		final Bundle metaDataBundle = getAppMetaDataBundle(pm, "com.evmerel.launcher2");

		if (metaDataBundle == null || !metaDataBundle.containsKey(keyMeta))
		{
			return 0;
		}

		return metaDataBundle.getInt(keyMeta);
	}

	public static int getMetaDataStringApplication(Context context, final String appPackage, final String keyMeta, final int defVal)
	{
		final PackageManager pm = context.getPackageManager();
		final Bundle metaDataBundle = getAppMetaDataBundle(pm, appPackage);

		// defVal is returned only when the bundle or key is missing; a present key is read with
		// getInt.
		if (metaDataBundle == null || !metaDataBundle.containsKey(keyMeta))
		{
			return defVal;
		}

		return metaDataBundle.getInt(keyMeta);
	}

	public static String getPackageVersionName(Context context)
	{
		String versionName = "";
		try
		{
			PackageManager pk = context.getPackageManager();
			PackageInfo pi = pk.getPackageInfo(context.getPackageName(), 0);
			// The version gets a "V" prefix, e.g. 1.2 becomes "V1.2"; the result is empty when the
			// package lookup fails.
			versionName = "V" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return versionName;
	}

	public static Map<String, String> getSupportHandoffApp(@NonNull Context context, String queryPackage)
	{
		// Checks only queryPackage, so the map holds at most one entry, package to handoff id.
		Map<String, String> infos = new HashMap<>();
		final PackageManager packageManager = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		{
			String appPackage = queryPackage;

			String appId = getHandoffAppId(packageManager, appPackage);
			if (!TextUtils.isEmpty(appId))
			{
				infos.put(appPackage, appId);
			}
		}

		return infos;
	}

	public static long getSystemAvailMemory(@NonNull Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// Available system RAM in bytes, as reported by ActivityManager.
		return memoryInfo.availMem;
	}

	//获得系统剩余磁盘空间
	public static long getSystemStorage(Context context)
	{
		// Reports free bytes on the volume holding the external cache directory, or 0 when that
		// directory is unavailable.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null)
		{
			return 0;
		}
		StatFs stat = new StatFs(cacheDir.getPath());
		return stat.getAvailableBytes();//剩余存储空间数,
	}


	/**
	 * 判断是系统应用还是第三方应用
	 *
	 * @return true为系统应用，false为第三方应用
	 */
	public static boolean isSystemApp(Context context)
	{
		if (context == null)
		{
			return false;
		}

		// True when the FLAG_SYSTEM bit is set in this app's own ApplicationInfo flags.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0;
	}

	private static int matchInt(final String str, final int defaultValue)
	{
		// The pattern demands exactly str.length() digits, i.e. the whole string is digits, so any
		// sign, space or letter returns defaultValue.
		if ((str == null) || (!str.matches("^[0-9]{" + str.length() + "}$")))
		{
			return defaultValue;
		}
		// A digit string beyond the int range makes parseInt throw NumberFormatException, which
		// getHandoffAppId's catch absorbs.
		return Integer.parseInt(str);
	}

	/**
	 * The handoff settings read differently once the permission is granted (every enable flag is
	 * masked by it): tells the settings providers' readers to read again.
	 */
	public static void onPermissionGranted(Context context)
	{
		if (context != null)
		{
			ContentProviderTools.notifyAppSetting(context);
			ContentProviderTools.notifyHandoffSetting(context);
		}
	}
}
