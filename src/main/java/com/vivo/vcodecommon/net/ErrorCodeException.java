/*
 * Unchecked exception that carries an integer code next to an optional message; the code is fixed
 * at construction and read back through getCode.
 */
package com.vivo.vcodecommon.net;

public class ErrorCodeException extends RuntimeException {
    private int code;
    public ErrorCodeException(int code) {
        this.code = code;
    }

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
