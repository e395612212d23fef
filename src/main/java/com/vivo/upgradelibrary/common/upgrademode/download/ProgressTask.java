/*
 * Carries one progress fraction computed on the download thread to the main thread and gives it to
 * the download's progress listener when one is set.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

final class ProgressTask implements Runnable {

    final float progress;
    final BaseDownload download;

    ProgressTask(BaseDownload download, float progress) {
        this.download = download;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (download.progressListener != null) {
            download.progressListener.onProgressUpdate(progress);
        }
    }
}
