/*
 * Main-thread step posted by notifyPrepare; it tells the download's callback, when one is set, to
 * prepare for the download.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

final class DownloadPrepareTask implements Runnable {

    final BaseDownload download;

    DownloadPrepareTask(BaseDownload download) {
        this.download = download;
    }

    @Override
    public final void run() {
        if (download.callback != null) {
            download.callback.prepareDownload();
        }
    }
}
