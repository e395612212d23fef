/*
 * Starts a handoff app's service for a given peer device. launchAppService asks the settings
 * manager for the app's record by id, and its callback hands the first record to doLaunchService,
 * which resolves the package and service class and starts the service. The service class comes
 * from the installed package when available, and otherwise from the business configuration entry
 * with the same app id. A separate helper reads an asset file into one string.
 */
package com.vivo.handoff.service.agreement.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.log.LogHelper;

import com.vivo.handoff.dock.HandOffBizConfigHelper;
import com.vivo.handoff.dock.bean.HandOffBizConfig;
import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.IHandOffSetManager;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.tools.HandoffAppTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 功能描述: 负责启动应用的Service
 */
public final class LauncherServiceTools {
    private static final String TAG = "LauncherServiceTools";

    private LauncherServiceTools() {
    }

    private static void debug(String s, Object... objects) {
        LogHelper.debug(TAG, String.format(s, objects));
    }

    /**
     * Returns without starting anything when neither the installed package nor the business
     * configuration yields both a package and a class name.
     */
    private static void doLaunchService(HandOffAppSet handOffAppSet, String deviceId, Context context) {
        String packageName = handOffAppSet.getAppPackage();
        String clazz = HandoffAppTools.getHandoffLaunchServiceName(context.getPackageManager(), packageName);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(clazz)) {
            // 从业务配置中匹配启动的服务组件
            List<HandOffBizConfig.ConfigList.ChildArray> allChild = HandOffBizConfigHelper.getInstance().getAllChild();
            // The loop does not stop at the first match, so when several entries share the app id,
            // the last one supplies both the package and the class.
            for (HandOffBizConfig.ConfigList.ChildArray childArray : allChild) {
                if (handOffAppSet.getAppId().equals(childArray.getAppid())) {
                    packageName = childArray.getPackageName();
                    clazz = childArray.getUri();
                }
            }
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(clazz)){
                debug("launchPhoneService failed, appPackage:%s serviceClass:%s", packageName, clazz);
                return;
            }
        }
        Intent intent = new Intent();
        // 以包名，类名的形式指定应用，不要用Action指定
        intent.setComponent(new ComponentName(packageName, clazz));
        // These two extras are what the started service receives; the second one carries the peer
        // device id.
        intent.putExtra("dfk", "dfv");
        intent.putExtra("adik", deviceId);

        // Android O 起使用 startForegroundService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName componentName = context.startForegroundService(intent);
            debug("launchPhoneService startForegroundService success, appPackage:%s serviceClass:%s componentName:%s", packageName, clazz, componentName);
        } else {
            ComponentName componentName = context.startService(intent);
            debug("launchPhoneService startService success, appPackage:%s serviceClass:%s componentName:%s", packageName, clazz, componentName);
        }
    }


    /**
     * description 从assets读取json转json字符串
     */
    public static String getJsonFromAssets(@NonNull Context context, @NonNull String json) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // Lines are joined without separators, so line breaks in the asset are dropped. On an
        // IOException the text read so far is returned, and it may be empty.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(json)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Returns at once for a null context or an empty app id. The lookup is asynchronous, so the
     * log after it does not wait for the launch. Any exception during the launch is caught and
     * logged inside the callback and never reaches the caller.
     */
    public static void launchAppService(String appId, String deviceId, Context context) {
        if (null == context || TextUtils.isEmpty(appId)) {
            return;
        }

        HandOffSetManagerImpl.getInstance().getHandOffAppSet(new IHandOffSetManager.GetAppCallBack() {
            @Override
            public void onResult(List<HandOffAppSet> handOffSets) {
                try {
                    if (null == handOffSets || handOffSets.isEmpty()) {
                        debug("launchPhoneService onResult handOffSets is null/empty");
                        return;
                    }
                    doLaunchService(handOffSets.get(0), deviceId, context);
                } catch (Exception e) {
                    debug("launchPhoneService failed, appId:%s e:%s", appId, e.getMessage());
                    e.printStackTrace();
                }
            }
        }, appId);
        debug("launchPhoneService getHandOffAppSet appId:%s", appId);

    }
}
