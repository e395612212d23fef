/*
 * Rejection handler tied to a DownloadSupportWaitTask: a rejected Runnable is only logged, so it
 * neither runs nor throws an exception.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import com.vivo.upgradelibrary.common.log.Logger;

final class WaitTaskRejectHandler implements RejectedExecutionHandler {

    final DownloadSupportWaitTask owner;

    WaitTaskRejectHandler(DownloadSupportWaitTask task) {
        owner = task;
    }

    @Override
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        Logger.debug("DownloadSupportWaitTask", "conditioning , cancel ");
    }
}
