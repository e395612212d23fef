/*
 * Adapts the hand-off settings entry points to the Settings app installed on the device.
 * checkSettingSupportFirstLevel reads an integer meta-data flag from the Settings package. The
 * other public methods query it again on each call to choose between the first-level and
 * second-level activity, the search type id, or the set of components to disable.
 */
package com.vivo.handoff.setting.set.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import device.props.SystemProps;
import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.set.view.HandOffFirstLevelSettingActivity;
import com.vivo.handoff.setting.set.view.HandOffSettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设置搜索相关辅助类
 */
public final class SettingSearchTools {

    // 日志Tag
    private static final String TAG = "SettingSearchTools";
    // ！设置界面第一层级页面的类型id
    private static final int SETTING_SEARCH_FIRST_LEVEL_TYPE_ID = -1650;
    // ！设置界面第二层级页面的类型id
    private static final int SETTING_SEARCH_SECOND_LEVEL_TYPE_ID = -1700;

    private static final String SETTING_PACKAGE = "com.android.settings";
    private static final String METADATA_KEY_SUPPORT_MULTI_DEVICE = "IS_SUPPORT_MULTI_DEVICE";
    // 支持多设备框架
    private static final int VALUE_SUPPORT_MULTI_DEVICE = 1;


    /**
     * 是否支持多设备框架
     * @param context 上下文
     * @return true:支持，false：不支持
     */
    public static boolean checkSettingSupportFirstLevel(Context context) {
        if (null == context) {
            return false;
        }
        try {
            // Any failure, such as the Settings package not being found, is logged and yields
            // false. A missing key reads as 0 from getInt, so only a stored value of exactly 1
            // counts as support.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(SETTING_PACKAGE, PackageManager.GET_META_DATA);
            if (null != info.metaData) {
                boolean isSupportFirstLevel = info.metaData.getInt(METADATA_KEY_SUPPORT_MULTI_DEVICE) == VALUE_SUPPORT_MULTI_DEVICE;
                LogDelegate.debug(TAG,"checkSettingSupportFirstLevel isSupportFirstLevel:%s", isSupportFirstLevel);
                return isSupportFirstLevel;
            }
        } catch (Exception e) {
            LogDelegate.debug(TAG,"checkSettingSupportFirstLevel; e:%s", e.getMessage());
        }
        return false;
    }

    /**
     * 关闭组件
     * @param context 上下文
     * @param clazzName 类名
     */
    private static void disableComponent(Context context, String clazzName) {
        if (null != context && null != clazzName) {
            ComponentName componentName = new ComponentName(context, clazzName);
            // DONT_KILL_APP keeps the app's process running while the component is disabled.
            context.getPackageManager().setComponentEnabledSetting(
                    componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            LogDelegate.debug(TAG,"disableComponent clazzName:%s", clazzName);
        } else {
            LogDelegate.debug(TAG,"disableComponent context is null");
        }
    }

    /**
     * 关闭设置多设备入口搜索项
     * @param context 上下文
     */
    public static void disableComponentSearch(Context context) {
        if (null != context) {
            List<String> clazzNames;
            if (checkSettingSupportFirstLevel(context)) {
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list and one
                // more name may be added below. With first-level support, the second-level
                // activity is disabled. When SystemProps.supportsMdc() is false, the entrance
                // activity is disabled too; getHandOffEntranceActivityClazz resolves it by
                // checking the flag again. Without first-level support, only the first-level
                // activity is disabled.
                clazzNames = new ArrayList<>(Arrays.asList(HandOffSettingActivity.class.getName()));
                if (!SystemProps.supportsMdc()) {
                    clazzNames.add(getHandOffEntranceActivityClazz(context).getName());
                }
            } else {
                clazzNames = Arrays.asList(HandOffFirstLevelSettingActivity.class.getName());
            }
            for (String clazzName : clazzNames) {
                disableComponent(context, clazzName);
            }
        } else {
            LogDelegate.debug(TAG,"disableComponentSearch context is null");
        }
    }

    /**
     * 获取接力设置首页入口类
     * @param context 上下文
     * @return 接力首页入口类名
     */
    @NonNull
    public static Class<? extends Activity> getHandOffEntranceActivityClazz(Context context) {
        Class<? extends Activity> clazz;
        // Picks the first-level activity when Settings reports first-level support and the
        // second-level one otherwise, so the result is never null.
        if (checkSettingSupportFirstLevel(context)) {
            clazz = HandOffFirstLevelSettingActivity.class;
        } else {
            clazz = HandOffSettingActivity.class;
        }
        LogDelegate.debug(TAG,"getHandOffEntranceActivityClazz clazz:%s", clazz);
        return clazz;
    }

    /**
     * 根据不同的框架，获取不同的资源关键字
     * @param context 上下文
     * @return 接力首页的关键字id
     */
    public static int getSettingSearchTypeId(Context context) {
        int result;
        // Returns one of the two negative type id constants, chosen by the same Settings flag.
        if (checkSettingSupportFirstLevel(context)) {
            result = SETTING_SEARCH_FIRST_LEVEL_TYPE_ID;
        } else {
            result = SETTING_SEARCH_SECOND_LEVEL_TYPE_ID;
        }
        LogDelegate.debug(TAG,"getSettingSearchTypeId result:%s", result);
        return result;
    }
}
