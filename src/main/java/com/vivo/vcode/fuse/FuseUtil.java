/*
 * Finds out whether tracking is fused by asking the ProviderHolder config inside a TaskExecutor
 * task, then waits at most two seconds for the answer. Every failure path ends in true: a missing
 * config, an interrupt, an exception inside the task, cancellation, a timeout or any other
 * throwable. Callers therefore treat an unknown state as fused.
 */
package com.vivo.vcode.fuse;

import androidx.annotation.Keep;

import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.core.provider.ProviderHolder;
import com.vivo.vcode.executor.TaskExecutor;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Keep
public class FuseUtil {
    private static final String TAG = TagUtil.getTag(FuseUtil.class);

    public static boolean isFused() {
        // The Future lets the caller block for a bounded time while the config is read through
        // TaskExecutor.
        Future<Boolean> fusedFuture = TaskExecutor.getInstance().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ITrackerConfig config = ProviderHolder.getConfig();
                boolean result;
                if (config != null) {
                    result = config.isFused();
                } else {
                    LogUtil.logError(TAG, "TrackerConfig: fused by fatal");
                    result = true;
                }
                return result;
            }
        });

        try {
            // For example, if the task finishes after 300 ms, its value is returned. If it has not
            // finished after 2 s, TimeoutException falls through to the final return of true.
            return fusedFuture.get(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.logErrorWithThrowable(TAG, "isFused error", e);
            // Sets the interrupt flag again, because get clears it when it throws, so callers
            // further up still see the interrupt.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Logs the exception thrown inside call rather than the ExecutionException that wraps
            // it.
            LogUtil.logErrorWithThrowable(TAG, "isFused error", e.getCause());
        } catch (TimeoutException | CancellationException e) {
            LogUtil.logErrorWithThrowable(TAG, "isFused error", e);
        } catch (Throwable e) {
            LogUtil.logErrorWithThrowable(TAG, "isFused error", e);
        }

        LogUtil.logError(TAG, "TrackerConfig: fused by timeout");
        return true;
    }
}
