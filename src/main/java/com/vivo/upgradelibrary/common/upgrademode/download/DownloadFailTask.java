/*
 * Main-thread step for a failed download: it sets status 60 unless the result code is 22, removes
 * the task from DownloadManager so another can be submitted, then forwards the result to the
 * callback if one is set.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.FrequencyManager;

final class DownloadFailTask implements Runnable {

    final DownloadResult result;
    final BaseDownload download;

    DownloadFailTask(BaseDownload download, DownloadResult result) {
        this.download = download;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result == null || result.getCode() != 22) {
            FrequencyManager.updateStatus(60);
        }

        DownloadManager.getInstance().removeTask(download);
        if (download.callback != null) {
            download.callback.onDownloadFailed(result);
        }
    }
}
