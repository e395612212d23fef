/*
 * Caches which app ids and packages have a recorded root activity, and keeps a list of installed
 * packages for the dock UI. Entries live in two concurrent maps that share the key appId +
 * packageName. setAppPackageInfo fills both maps; removeAppPackageInfo drops every key whose
 * package map value matches. When the package receiver reports an install or removal, the
 * installed list is reloaded and that package's entries are dropped. Releasing the receiver clears
 * both maps.
 */
package com.vivo.handoff.dock;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.log.LogHelper;

import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.receiver.PackageInstalledReceiver;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DockerView PackageManage缓存数据
 */
public class DockPackageCacheData implements PackageInstalledReceiver.OnRegisterReceiverListener {
    private static final String TAG = "DockPackageCacheData";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DockPackageCacheData mDockPackageCacheData;
    /**
     * Both maps use the same keys: appId concatenated with packageName, with no separator. One map
     * holds the root activity class name; the other holds the third argument to setAppPackageInfo.
     */
    private ConcurrentHashMap<String, String> mAppActivityNameMap;
    private ConcurrentHashMap<String, String> mAppPackageNameMap;
    private Context mContext;
    private List<PackageInfo> mPackageInfoList;
    private PackageManager mPackageManager;

    public DockPackageCacheData() {
        mAppActivityNameMap = new ConcurrentHashMap<>();
        mAppPackageNameMap = new ConcurrentHashMap<>();
        mContext = HandoffApplication.getInstance();
        // Reads the application instance at construction, so the application must already be
        // created when getInstance first runs.
        mPackageManager = mContext.getPackageManager();
    }

    private void cleanMapData() {
        if (null != mAppActivityNameMap && null != mAppPackageNameMap) {
            mAppActivityNameMap.clear();
            mAppPackageNameMap.clear();
            LogHelper.debug(TAG, "cleanMapData is success");
        }
    }

    public static DockPackageCacheData getInstance() {
        if (mDockPackageCacheData == null) {
            synchronized (DockPackageCacheData.class) {
                if (mDockPackageCacheData == null) {
                    mDockPackageCacheData = new DockPackageCacheData();
                }
                return mDockPackageCacheData;
            }
        } else {
            return mDockPackageCacheData;
        }
    }

    /***
     * 获取应用根activity类名
     * @param appId 应用Id
     * @param packageName 应用包名
     * @return className 应用根activity类名
     */
    public String getAppActivityName(String appId, String packageName) {
        // Example: appId "12" and packageName "a.b" give the key "12a.b".
        String key = appId + packageName;
        return mAppActivityNameMap.get(key);
    }

    /**
     * 获取应用包名
     * @param appId 应用Id
     * @param className 应用根activity类名
     * @return packageName 应用包名
     */
    public String getAppPackageName(String appId, String className) {
        String key = appId + className;
        return mAppPackageNameMap.get(key);
    }

    /**
     * 获取系统中安装的所有包的信息
     * @return mPackageInfoList 系统中安装的所有包的信息
     */
    public List<PackageInfo> getPackageInfo() {
        if (mPackageManager != null) {
            // Queries the package manager on every call, including activities and metadata, and
            // replaces the cached list.
            mPackageInfoList = mPackageManager.getInstalledPackages(
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            LogHelper.debug(TAG, "getPackageInfo mPackageInfoList is size: " + mPackageInfoList.size());
        }
        return mPackageInfoList;
    }

    /**
     * 获取系统中安装的所有包的信息
     * @return mPackageInfoList 系统中安装的所有包的信息
     */
    public List<PackageInfo> getPackageInfoList() {
        // Returns the list from the last getPackageInfo call without refreshing it. The log reads
        // its size, so getPackageInfo must have run first.
        LogHelper.debug(TAG, "PackageInstalledReceiver getPackageInfoList is size : " + mPackageInfoList.size());
        return mPackageInfoList;
    }

    /***
     *  判断是否存在该包名系统中安装的包的信息
     * @param appId 应用Id
     * @param packageName 应用包名
     * @return 包名和类名是否包含
     */
    public boolean isAppPackageInfo(String appId, String packageName) {
        String key = appId + packageName;
        // Requires the key in both maps, so an entry removed from one map alone counts as absent.
        if (mAppActivityNameMap.containsKey(key) && mAppPackageNameMap.containsKey(key)) {
            LogHelper.debug(TAG, "PackageInstalledReceiver isAppPackageInfo is ture");
            return true;
        }

        LogHelper.debug(TAG, "PackageInstalledReceiver isAppPackageInfo is false");
        return false;
    }

    /**
     * 监听到增加应用广播
     * @param addedPackageName 应用包名
     */
    @Override
    public void onAddedPackageReceiver(String addedPackageName) {
        LogHelper.debug(TAG, "addedPackageReceiver addedPackageName:" + addedPackageName);
        // Reloads the installed list, then drops the cached entries for this package, so they must
        // be recorded again before use.
        getPackageInfo();
        removeAppPackageInfo(addedPackageName);
    }

    /**
     * 解绑广播清除map类数据
     */
    @Override
    public void onReceiverRelease() {
        // Clears the maps only. The installed-package list stays as it was.
        cleanMapData();
    }

    /**
     * 监听到移除应用广播
     * @param removePackageName 应用包名
     */
    @Override
    public void onRemovedPackageReceiver(String removePackageName) {
        LogHelper.debug(TAG, "removedPackageReceiver removedPackageName:" + removePackageName);
        getPackageInfo();
        removeAppPackageInfo(removePackageName);
    }

    /**
     * 向数据存储中删除应用包名的数据
     * @param packageName 应用包名
     */
    public void removeAppPackageInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            LogHelper.debug(TAG, "removeAppPackageInfo packageName is null");
            return;
        }

        // containsValue scans every value first, so a package with no entries exits without
        // walking the keys.
        if (mAppPackageNameMap.containsValue(packageName)) {
            // A ConcurrentHashMap iterator tolerates removal during the loop without throwing
            // ConcurrentModificationException.
            Iterator<String> iterator = mAppPackageNameMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    String removePackageName = mAppPackageNameMap.get(key);
                    if (!TextUtils.isEmpty(removePackageName) && packageName.equals(removePackageName)) {
                        // Removes the same key from both maps, so the two maps keep identical key
                        // sets.
                        mAppPackageNameMap.remove(key);
                        mAppActivityNameMap.remove(key);
                        LogHelper.debug(TAG, String.format("removeAppPackageInfo mAppPackageNameMap:%s   mAppActivityNameMap:%s",
                                mAppPackageNameMap, mAppActivityNameMap));
                        // Continues so that every key with the same value is removed.
                    }
                }
            }
        } else {
            LogHelper.debug(TAG, "removeAppPackageInfo mAppPackageNameMap is not packageName");
            return;
        }

    }

    /***
     * 向数据存储中添加应用包名的相关数据 appId和packageName是唯一键
     * @param appId 应用Id
     * @param packageName 应用包名
     * @param activityName 应用包名
     * @param className 应用根activity类名
     */
    public void setAppPackageInfo(String appId, String packageName, String activityName, String className) {
        //添加key为唯一键appId+packageName，value为安装包包名
        String key = appId + packageName;
        // Stores the activityName argument under the key. The class name goes to the other map
        // under that same key.
        mAppPackageNameMap.put(key, activityName);
        //添加key为唯一键appId+packageName 值value为根activity类名
        mAppActivityNameMap.put(key, className);
        LogHelper.debug(TAG, String.format("setAppPackageInfo mAppPackageNameMap:%s   mAppActivityNameMap:%s",
                mAppPackageNameMap, mAppActivityNameMap));
    }

}
