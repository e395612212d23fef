/*
 * Declares an empty final class with no fields or methods.
 */
package com.vivo.vcodetransfer;

public final class EventTransferUtils {
}
