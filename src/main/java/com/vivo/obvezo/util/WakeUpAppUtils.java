/*
 * Hands a peer's scan result to the BLE scanner's notifier once the session id maps to a known
 * service configuration, and reports success as a boolean.
 */
package com.vivo.obvezo.util;

import com.vivo.connbase.ble.model.ScanInfo;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.finddevice.ScanTask;
import com.vivo.finddevice.config.ServiceConfig;

import app.obvezo.ConnLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Wake up app utils
 */
public final class WakeUpAppUtils {
    private static final String tag = "WakeUpAppUtilsTAG";

    private WakeUpAppUtils() {
    }

    /**
     * To wake up app.
     *
     * @param sessionId is target device's sessionID, all query was sessionID.
     * @param scanInfo  is scan result that which obitain by peer device.
     * @return true means success, otherwise is fail.
     */
    public static boolean wakeUpApp(String sessionId, ScanInfo scanInfo) {
        ConnLog.info("WakeUpAppUtilsTAG", "wakeupApp sd:" + sessionId + ", scanInfo:" + scanInfo);
        ScanTask scanner = DeviceScanManager.getInstance()
                .getBleDeviceScanner();
        ConnLog.info("WakeUpAppUtilsTAG", "scanner:" + scanner);
        // The final call needs both the scanner and its notifier, so if either is missing the
        // method returns false before any hashing.
        if (scanner == null || scanner.getNotifier() == null) {
            ConnLog.warn("WakeUpAppUtilsTAG", "scanner or notifier is null, do nothing.");
            return false;
        }
        MessageDigest mMessageDigest;
        try {
            mMessageDigest = MessageDigest.getInstance("SHA-256");

        } catch (NoSuchAlgorithmException e) {
            ConnLog.error("WakeUpAppUtilsTAG", "digest error:" + e.toString());
            return false;
        }
        // sessionId must be non-null here; its UTF-8 bytes are hashed with SHA-256.
        byte[] digestValue = mMessageDigest.digest(sessionId.getBytes(StandardCharsets.UTF_8));
        byte[] pick = Arrays.copyOfRange(digestValue, 0, 3);
        // The lookup key is the text form of the first three signed digest bytes; for example,
        // bytes 0x0C, 0xFD, 0x2D give "[12, -3, 45]".
        ServiceConfig advertiseConfig = DeviceScanManager.getInstance()
                .getServiceScanner().getConfigByHash(Arrays.toString(pick));
        ConnLog.info("WakeUpAppUtilsTAG", "advertiseConfig:" + advertiseConfig);
        if (advertiseConfig == null) {
            ConnLog.warn("WakeUpAppUtilsTAG", "advertiseConfig is null, do nothing.");
            return false;
        }
        ConnLog.info("WakeUpAppUtilsTAG", "call onFoundService for " + sessionId);
        // The current wall-clock time in milliseconds is passed along as the event time.
        scanner.getNotifier().notifyServiceConnection(scanner, scanInfo, advertiseConfig, System.currentTimeMillis());
        return true;
    }
}
