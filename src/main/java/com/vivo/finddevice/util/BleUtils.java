/*
 * Classifies a raw BLE scan record into one of four product types by its first byte. For protocol
 * byte 0 it reads an 11-byte advertisement and chooses between types 0 and 1 from a connection
 * bit. Empty, short or unknown input yields TYPE_ZERO with an info log rather than an exception.
 * Decoded advertisement fields are only logged through IoTLog's verbose channel, with the MAC
 * shown as uppercase hex.
 */
package com.vivo.finddevice.util;

public class BleUtils {
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    private static final String LOG_TAG = "vivoDevice";
    final static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    // The first byte selects the protocol; type 0 is followed by an 11-byte advertisement payload.
    public static int parseBleProtocol(byte[] scanRecord) throws RuntimeException {
        // Only protocol byte 4 leaves this initial TYPE_ONE in place; every other case overwrites
        // it.
        int productType = TYPE_ONE;
        if (scanRecord == null || scanRecord.length < 1) {
            IoTLog.logInfo(LOG_TAG, "empty ble scan record");
            return TYPE_ZERO;
        }
        byte[] protocolBytes = {scanRecord[0]};
        // Java bytes are signed, so values 0x80 and above arrive negative and fall to the default
        // branch.
        switch (protocolBytes[0]) {
            case 0:
                // Twelve bytes are one protocol byte plus the 11 copied below; without this check
                // arraycopy would throw for shorter records.
                if (scanRecord.length < 12) {
                    IoTLog.logInfo(LOG_TAG, "short ble advertisement payload");
                    productType = TYPE_ZERO;
                    break;
                }
                byte[] advertisePayloadBytes = new byte[11];
                System.arraycopy(scanRecord, 1, advertisePayloadBytes, 0, 11);
                productType = parseAdvertisement(advertisePayloadBytes);
                break;
            case 1:
            case 2:
            case 3:
                productType = TYPE_ZERO;
                break;
            case 4:
                break;
            case 8:
                productType = TYPE_TWO;
                break;
            case 9:
                productType = TYPE_THREE;
                break;
            default:
                IoTLog.logInfo(LOG_TAG, "unknown ble protocol type");
                productType = TYPE_ZERO;
                break;
        }
        return productType;
    }

    // Returns 1 when the advertised device is not connected, 0 otherwise.
    private static int parseAdvertisement(byte[] advertisePayloadBytes) {
        byte version = advertisePayloadBytes[0];
        byte[] flagsBytes = {advertisePayloadBytes[1], advertisePayloadBytes[2]};
        // Only the lowest bit of the first flags byte is tested; the version, the second flags
        // byte, the product id and the MAC only reach the log line. Example: a flags byte of 0x03
        // means connected, so the result is 0.
        boolean isConnected = (flagsBytes[0] & 1) == 1;
        byte[] productIdBytes = new byte[2];
        productIdBytes[0] = advertisePayloadBytes[3];
        productIdBytes[1] = advertisePayloadBytes[4];
        int productId = parseProductId(productIdBytes);
        byte[] macBytes = new byte[6];
        macBytes[0] = advertisePayloadBytes[5];
        macBytes[1] = advertisePayloadBytes[6];
        macBytes[2] = advertisePayloadBytes[7];
        macBytes[3] = advertisePayloadBytes[8];
        macBytes[4] = advertisePayloadBytes[9];
        macBytes[5] = advertisePayloadBytes[10];
        IoTLog.logVerbose(LOG_TAG, "version = " + version + ",isConnected = " + isConnected + ", product id = " + productId + ", mac = " + toHexString(macBytes));
        return !isConnected ? 1 : 0;
    }

    private static int parseProductId(byte[] productIdBytes) {
        return 0;
    }

    private static String toHexString(byte[] byteArray) {
        StringBuilder builder = new StringBuilder();
        // Two characters per byte and no separators, so a six-byte MAC becomes a 12-character
        // string.
        for (byte b : byteArray) {
            builder.append(byteToHexChars(b));
        }
        return builder.toString();
    }

    private static char[] byteToHexChars(byte value) {
        // Masking with 240 before shifting keeps a negative byte's sign bit out of the index; for
        // 0xA7 (byte -89) it yields 'A' and '7'.
        char[] hexChars = {HEX_DIGITS[(value & 240) >> 4], HEX_DIGITS[value & 15]};
        return hexChars;
    }
}
