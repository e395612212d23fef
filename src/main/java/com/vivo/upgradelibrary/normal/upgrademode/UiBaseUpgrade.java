/*
 * Shared download gate for UI-based upgrade modes. download first requires a network connection.
 * When ModuleConfig asks for a storage permission check and the permission is neither granted nor
 * exempt, it goes through the PermissionBridge with a PermissionCallback carrying isSpaceEnough;
 * otherwise it calls startDownload directly. startUpgrade prepares the upgrade environment before
 * the base start.
 */
package com.vivo.upgradelibrary.normal.upgrademode;

import android.Manifest;

import com.vivo.upgradelibrary.common.modulebridge.ModuleBridgeLocator;
import com.vivo.upgradelibrary.common.modulebridge.ModuleConfig;
import com.vivo.upgradelibrary.common.modulebridge.bridge.PermissionBridge;
import com.vivo.upgradelibrary.common.upgrademode.UpgradeTask;
import com.vivo.upgradelibrary.common.utils.EnvironmentUtils;
import com.vivo.upgradelibrary.common.utils.NetworkUtils2;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.common.utils.UpgradeEnvUtils;
import com.vivo.upgradelibrary.common.log.AppLogger;

/**
 * Common for all ui module Upgrade
 */
public abstract class UiBaseUpgrade extends UpgradeTask {

    public UiBaseUpgrade(UpgradeTask.UpgradeParams upgradeParams) {
        super(upgradeParams);
    }

    @Override
    public void download(boolean isSpaceEnough) {
        if (!NetworkUtils2.isConnected(context)) {
            // Subclasses get dealNoneNetWorkBeforeDownload, then the method returns and no
            // download is attempted.
            dealNoneNetWorkBeforeDownload();
            AppLogger.log("UiBaseUpgrade", "doDownload: network unconnected...");
            return;
        }

        // request storage permission before downloading when it is needed
        if (ModuleConfig.getInstance().isStoragePermissionCheckEnabled() && !EnvironmentUtils.isStoragePermissionGranted() &&
                !SystemUtils.isStoragePermissionExempt()) {
            PermissionBridge permissionBridge = ModuleBridgeLocator.getInstance().getPermissionBridge();
            if (permissionBridge == null) {
                AppLogger.log("UiBaseUpgrade", "download but cannot request storage permission");
                return;
            }
            // If the bridge cannot request permissions or cannot show the prompt, nothing further
            // happens and no download starts here.
            if (permissionBridge.isPermissionRequestSupported() && permissionBridge.canShowPermissionRequest()) {
                permissionBridge.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionCallback(this, isSpaceEnough));
            }

        } else {
            startDownload(isSpaceEnough);
        }
    }

    @Override
    public void startUpgrade() {
        // Environment preparation runs before the base class starts the upgrade flow.
        UpgradeEnvUtils.prepare();
        super.startUpgrade();
    }
}
