/*
 * Main-thread step for a finished download: it sets status 60, removes the task from
 * DownloadManager, then hands the path to the callback if one is set. notifySuccess passes its
 * package-name argument in as the path.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.FrequencyManager;

final class DownloadSuccessTask implements Runnable {

    final BaseDownload download;
    final String path;

    DownloadSuccessTask(BaseDownload download, String path) {
        this.download = download;
        this.path = path;
    }

    @Override
    public final void run() {
        FrequencyManager.updateStatus(60);
        DownloadManager.getInstance().removeTask(download);
        if (download.callback != null) {
            download.callback.onDownloadSuccess(path);
        }
    }
}
