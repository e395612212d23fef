/*
 * Drives an upgrade that downloads a patch and then schedules silent installs. A patch larger than
 * LIMIT_PATCH_SIZE stops the flow early. Otherwise prepareUpgrade downloads unless the package is
 * filtered, and both a finished download and an already present file end in scheduleTimedInstalls.
 * That method creates a silent, delayed or immediate install task for each install time in the sic
 * config. Download failure and cancellation are only logged.
 */
package com.vivo.upgradelibrary.normal.upgrademode;

import com.vivo.upgradelibrary.common.log.AppLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridgeLocator;
import com.vivo.upgradelibrary.common.modulebridge.ModuleConfig;
import com.vivo.upgradelibrary.common.modulebridge.UpdateFilter;
import com.vivo.upgradelibrary.common.upgrademode.UpgradeTask;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadState;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.DelayedInstallTask;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.ImmediateInstallTask;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.SilentInstallTask;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.List;

/**
 * 轻量级下载并静默安装的升级方式
 */
public class LightDownloadAndSilentUpgrade extends UiBaseUpgrade {

    public static final String TAG = "LightDownloadAndSilentUpgrade";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, compared against appUpdateInfo.patchSize.
     */
    public static final int LIMIT_PATCH_SIZE = 10 * 1024 * 1024;

    public LightDownloadAndSilentUpgrade(UpgradeTask.UpgradeParams upgradeParams) {
        super(upgradeParams);
        AppLogger.log(TAG, "LightDownloadAndSilentUpgrade");
    }

    @Override
    public boolean checkCanContinueUpgrade() {
        // patches over the size limit stop the upgrade
        if (appUpdateInfo != null && appUpdateInfo.patchSize > LIMIT_PATCH_SIZE) {
            AppLogger.log(TAG, "patch size over limit");
            ModuleConfig.getInstance().onPatchSizeOverLimit();
            return false;
        }
        return true;
    }

    @Override
    public void dealDownloadFileExist(String filePath) {
        super.dealDownloadFileExist(filePath);
        AppLogger.log(TAG, "dealDownloadFileExist " + filePath);
        // Goes through this class's installWhenFileExist, so an existing file schedules the timed
        // installs just as a fresh download does.
        installWhenFileExist(filePath);
    }

    @Override
    public void dealNoneNetWorkBeforeDownload() {
        super.dealNoneNetWorkBeforeDownload();
        AppLogger.log(TAG, "handle none network");
    }

    @Override
    public int getUpgradeLevel() {
        return 10;
    }

    @Override
    public void installAfterDownload(String filePath) {
        super.installAfterDownload(filePath);
        AppLogger.log(TAG, "installAfterDownload");
        scheduleTimedInstalls();
    }

    @Override
    public void installWhenFileExist(String filePath) {
        super.installWhenFileExist(filePath);
        AppLogger.log(TAG, "installWhenFileExist " + filePath);
        scheduleTimedInstalls();
    }

    /**
     * Schedules an install for each install time configured in the update info.
     */
    private void scheduleTimedInstalls() {
        AppUpdateInfo updateInfo = appUpdateInfo;
        // Nothing is scheduled when there is no update info, no sic config or an empty time list.
        if (updateInfo == null || updateInfo.sic == null) return;  // guard null

        final AppUpdateInfo.SilentInstallConfig sic = appUpdateInfo.sic;
        List<AppUpdateInfo.SilentInstallConfig.InstallTime> times = sic.insTime;
        if (times == null || times.size() == 0) return;

        for (AppUpdateInfo.SilentInstallConfig.InstallTime installTime : appUpdateInfo.sic.insTime) {
            if (installTime != null) {
                // insTiming selects the task kind and insExtra is passed as its delay. Each
                // non-null entry yields at most one task, and null entries are skipped.
                scheduleInstallAt(installTime.insTiming, installTime.insExtra);
            }
        }
    }

    /**
     * Type values other than 1, 2 and 3 fall through the switch and schedule nothing.
     */
    private void scheduleInstallAt(int type, int timing) {
        switch (type) {
            case 2:
                SilentInstallTask silentTask = new SilentInstallTask(appUpdateInfo, (byte) 0);
                silentTask.schedule(context);
                break;
            case 1:
                // timing is given in seconds
                DelayedInstallTask task = new DelayedInstallTask(appUpdateInfo, timing * 1000, true);
                task.schedule(context);
                break;
            case 3:
                ImmediateInstallTask immediateTask = new ImmediateInstallTask(appUpdateInfo, true);
                // This task is submitted to the module bridge, while the other two kinds are
                // scheduled with the context.
                ModuleBridgeLocator.getInstance().submit(immediateTask);
                break;
        }
    }

    @Override
    public void onDownloadCancel() {
        AppLogger.log(TAG, "onDownloadCanceled");
    }

    @Override
    public void onDownloadFailed(DownloadState downloadState) {
        if (downloadState == null) {
            AppLogger.log(TAG, "download state is null");
            return;
        }
        AppLogger.log(TAG, "onDownloadFailed:"
                + downloadState.getMessage()
                + " code:" + downloadState.getCode());
    }

    @Override
    public void onDownloadSuccess(String filePath) {
        AppLogger.log(TAG, "onDownloadSuccess: file path is " + filePath);
        // Hands the file to installAfterDownload, which lets the base class handle it and then
        // schedules the timed installs.
        installAfterDownload(filePath);
    }

    @Override
    public void onProgressUpdate(float progress, boolean distinct) {

    }

    @Override
    public void prepareDownload(float downloadSize) {
        AppLogger.log(TAG, "prepareDownload");
    }

    @Override
    public void prepareUpgrade(boolean isSpaceEnough) {
        AppLogger.log(TAG, "prepareUpgrade");
        // appUpdateInfo is dereferenced here without a null check, so it must be set before
        // prepareUpgrade. A filtered package name ends the upgrade with no download.
        if (UpdateFilter.getInstance().isFiltered(appUpdateInfo.getPkgName())) {
            return;
        }
        download(isSpaceEnough);
    }
}
