package com.vivo.vcode.interf.exception;

/**
 * Records a crash caught by the SDK.
 */
public interface IExceptionHandler {
    void handle(Thread thread, Throwable throwable, boolean forceFlush);
}
