/*
 * Runnable that, when run, passes its owning DownloadSupportWaitTask to
 * DownloadSupportWaitTask.access$4400.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

final class DownloadResumeTask implements Runnable {

    final DownloadSupportWaitTask owner;

    DownloadResumeTask(DownloadSupportWaitTask task) {
        owner = task;
    }

    @Override
    public final void run() {
        DownloadSupportWaitTask.access$4400(owner);
    }
}
