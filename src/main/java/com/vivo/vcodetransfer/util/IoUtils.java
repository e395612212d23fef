/*
 * Closes resources and logs close failures through Logger instead of throwing them; a null label
 * logs under "Unknown".
 */
package com.vivo.vcodetransfer.util;

public class IoUtils {
    public static void closeQuietly(String label, AutoCloseable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception e) {
                Logger.error(label != null ? label : "Unknown", "Error: ", e);
            }
        }
    }

    public static void closeQuietlySwallowAll(String label, AutoCloseable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (Throwable t) {
                Logger.error(label != null ? label : "Unknown", "Error: ", t);
            }
        }
    }
}
