/*
 * Main-thread step for a cancelled download: it sets FrequencyManager status 60, then tells the
 * download's callback, if one is set, that the download was cancelled.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.FrequencyManager;

final class DownloadCancelTask implements Runnable {

    final BaseDownload download;

    DownloadCancelTask(BaseDownload download) {
        this.download = download;
    }

    @Override
    public final void run() {
        FrequencyManager.updateStatus(60);
        if (download.callback != null) {
            download.callback.onDownloadCancel();
        }
    }

}
