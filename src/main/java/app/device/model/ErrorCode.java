/*
 * Int error codes from 0 to 5, grouped in an annotation type; ERROR_NONE is 0.
 */
package app.device.model;

public @interface ErrorCode {

    /**
     * No error.
     */
    int ERROR_NONE = 0;

    int ERROR_TIMEOUT = 1;

    int ERROR_BLUETOOTH_OFF = 2;

    int ERROR_PERMISSION_DENIED = 3;

    int ERROR_BUSY = 4;

    /**
     * Internal exception.
     */
    int ERROR_INTERNAL = 5;
}
