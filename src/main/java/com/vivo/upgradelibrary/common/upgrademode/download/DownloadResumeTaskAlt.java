/*
 * Runnable that, like DownloadResumeTask, passes its owning DownloadSupportWaitTask to
 * DownloadSupportWaitTask.access$4400 when run.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

final class DownloadResumeTaskAlt implements Runnable {

    final DownloadSupportWaitTask owner;

    DownloadResumeTaskAlt(DownloadSupportWaitTask task) {
        owner = task;
    }

    @Override
    public final void run() {
        DownloadSupportWaitTask.access$4400(owner);
    }

}
