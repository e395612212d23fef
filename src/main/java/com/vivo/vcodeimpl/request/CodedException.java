/*
 * Runtime exception that carries an integer error code alongside its message, readable through
 * getCode.
 */
package com.vivo.vcodeimpl.request;

/**
 * 带错误码的异常
 */
public class CodedException extends RuntimeException {

    private int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
