/* Stand-in for the vendor SecurityKey SDK (not served): its exception type. */
package com.vivo.seckeysdk.utils;

public class SecurityKeyException extends Exception {
    private final int errorCode;

    public SecurityKeyException(int errorCode) {
        this("security key error " + errorCode, errorCode);
    }

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(Throwable cause) {
        this(String.valueOf(cause), cause, -1);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
