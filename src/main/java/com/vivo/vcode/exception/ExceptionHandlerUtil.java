/*
 * Passes a thread and throwable pair to the exception handler that ProviderHolder supplies. The
 * handler lookup and the call both happen inside a task submitted to TaskExecutor, not on the
 * caller's stack.
 */
package com.vivo.vcode.exception;

import androidx.annotation.Keep;

import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcode.core.provider.ProviderHolder;
import com.vivo.vcode.executor.TaskExecutor;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

@Keep
public final class ExceptionHandlerUtil {
    private static final String TAG = TagUtil.getTag(ExceptionHandlerUtil.class);

    public static void handle(final Thread thread, final Throwable throwable) {
        // The handler needs both values, so a null in either one drops the report silently.
        if (thread == null || throwable == null) {
            return;
        }
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug(TAG, StringUtils.concatNonNull("ExceptionHandlerUtil handle thread: ",
                        thread, ", throwable: ", throwable));
                // The handler is looked up when the task runs, not when it is submitted; if none
                // is registered, the report is only logged.
                IExceptionHandler handler = ProviderHolder.getExceptionHandler();
                if (handler != null) {
                    handler.handle(thread, throwable, false);
                }
            }
        });
    }

}
