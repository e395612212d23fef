/*
 * Converts Bluetooth LE payload bytes and strings, and logs GATT structures. The numeric helpers
 * are little-endian: combineBytes and readSigned16 take a low byte then a high byte, and
 * shortToBytes writes them the same way, so -32768..32767 round-trips between them. The text
 * helpers convert between UTF-8, hex, decimal and bit strings, fit strings into zero-padded
 * fixed-width fields, mask part of a string and take a four-byte SHA-256 prefix. The log helpers
 * walk from a service list down to each characteristic, masking UUIDs through SensitiveLogUtil.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class ByteUtils {

    private static final String TAG = "BleAssist";
    public static final String defaultPin = "247347227728";
    public static final String testLabel = "sampleTest2";

    private static int toUnsigned(byte b) {
        // Masking with 255 turns a signed byte into 0..255, so byte 0xFF yields 255 rather than
        // -1.
        return b & 255;
    }

    private static int combineBytes(byte first, byte second) {
        // first is the low byte: {0x34, 0x12} gives 0x1234.
        return toUnsigned(first) + (toUnsigned(second) << 8);
    }

    // Interprets the low nbits of val as a two's complement number.
    private static int signExtend(int val, int nbits) {
        // With the sign bit clear, the value is already non-negative. With it set, the result is
        // minus (2^(n-1) minus the lower bits): for n=16 and val=0xFFFE, 32768 - 32766 = 2, which
        // gives -2.
        if ((val & (1 << (nbits - 1))) == 0) {
            return val;
        }
        return (((1 << (nbits - 1)) - (val & ((1 << (nbits - 1)) - 1))) * -1);
    }

    /**
     * Produces lower-case pairs joined by colons: {0x0A, 0xFF} gives "0a:ff", and an empty array
     * gives "".
     */
    public static String toHexColon(byte[] hex) {
        String out = "";
        for (int i = 0; i < hex.length; i++) {
            String s0 = Integer.toHexString(hex[i] & 255);
            // Single hex digits get a leading zero, so every byte takes exactly two characters.
            if (s0.length() == 1) {
                s0 = "0" + s0;
            }
            out = out + s0;
            if (i < hex.length - 1) {
                out = out + ":";
            }
        }
        return out;
    }

    /**
     * Produces upper-case pairs, each followed by a space, including the last: {0x0A, 0xFF} gives
     * "0A FF ". Null gives "".
     */
    static String toHexSpaced(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02X ", Byte.valueOf(b)));
            }
        }
        return builder.toString();
    }

    /**
     * Like toHexSpaced but lower-case and without separators: {0x0A, 0xFF} gives "0aff". Null
     * gives "".
     */
    public static String toHexLower(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02x", Byte.valueOf(b)));
            }
        }
        return builder.toString();
    }

    /**
     * Each pair of hex digits, high digit first, fills one byte: "0aff" gives {0x0A, 0xFF}. The
     * input must hold an even number of digits.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[(len / 2)];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Each two hex digits become one decimal number, joined by separator: "c0a80001" with "."
     * gives "192.168.0.1".
     */
    public static String HexStringToString(String hex, String separator) {
        StringBuilder builder = new StringBuilder();
        // The i + 1 bound drops a lone trailing digit: "c0a" gives "192".
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return builder.toString();
    }

    static int readSigned16(byte[] results) {

        // {0xFE, 0xFF} combines to 65534, which sign-extends to -2.
        return signExtend(combineBytes(results[0], results[1]), 16);
    }

    static byte[] shortToBytes(int value) {
        byte[] bytes = new byte[2];
        if (value < 0) {
            // Negative values are moved into 32768..65535 so that the two bytes hold the 16-bit
            // two's complement form. For example, -1 becomes 32767 + 32768 = 65535, which is
            // written as {0xFF, 0xFF}.
            value = (Short.MAX_VALUE & value) + 32768;
        }
        // The low byte is written first, matching combineBytes, and bits above 16 are dropped.
        bytes[0] = (byte) (value & 255);
        bytes[1] = (byte) ((value >> 8) & 255);
        return bytes;
    }

    /**
     * Null becomes an empty array rather than an exception.
     */
    public static byte[] toUtf8Bytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        return text.getBytes(Charset.forName("UTF-8"));
    }

    public static String bytesToUtf8String(byte[] array) {
        if (array == null) {
            ConnLog.warn(TAG, "Can't convert a null byte[] to string.");
            return "";
        }
        return new String(array, Charset.forName("UTF-8"));
    }

    public static byte[] trimTrailingZeros(byte[] raw) {
        // Scans back from the end, so only trailing zeros go: {1, 0, 2, 0, 0} gives {1, 0, 2}, and
        // an all-zero array gives an empty one.
        int i = raw.length - 1;
        while (i >= 0 && raw[i] == 0) {
            i--;
        }
        byte[] trimmed = new byte[(i + 1)];
        System.arraycopy(raw, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    public static byte[] toFixedBytes(String combinedSsid, int len) {
        String ssid = combinedSsid;
        byte[] bytes;

        // Shortens the string one char at a time instead of cutting bytes, so a multi-byte
        // character is dropped whole. For example, "hé" is three UTF-8 bytes, and with len 2 it
        // becomes "h".
        while (true) {
            bytes = ssid.getBytes(Charset.forName("UTF-8"));
            if (bytes.length <= len) {
                break;
            }
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        // Positions past the encoded bytes stay zero: "abc" with len 5 gives a, b, c, 0, 0.
        byte[] finalBytes = new byte[len];
        for (int i = 0; i < len; i++) {
            if (i < bytes.length) {
                finalBytes[i] = bytes[i];
            } else {
                finalBytes[i] = 0;
            }
        }
        return finalBytes;
    }

    /**
     * Emits the low number bits, most significant first: toBitString(5, 4) gives "0101". Bits
     * above that range are ignored.
     */
    public static String toBitString(int decimalValue, int number) {
        String result = "";
        for (int i = number - 1; i >= 0; i--) {
            result = result + ((decimalValue >> i) & 1);
        }
        return result;
    }

    /**
     * Each hex digit becomes four zero-padded bits: "a3" gives "10100011".
     */
    public static String hexToBinary(String hex) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hex.length(); i++) {
            int val = Integer.valueOf(hex.charAt(i) + "", 16).intValue();
            StringBuffer sb1 = new StringBuffer(Integer.toBinaryString(val));
            while (sb1.length() < 4) {
                sb1.insert(0, "0");
            }
            sb.append(sb1);
        }
        return sb.toString();
    }

    /**
     * Only a two-byte result from BleUuidHelper.toBytes is accepted, and the answer is the lowest
     * bit of its second byte. Any other length is logged and gives false.
     */
    public static boolean is5GSupported(ParcelUuid uuid) {
        byte[] byteArray = BleUuidHelper.toBytes(uuid);
        if (byteArray.length == 2) {
            return (1 & byteArray[1]) == 1;
        }
        ConnLog.error(TAG, "get5GSupported error, byte array length: " + byteArray.length);
        return false;
    }

    /**
     * When isMask is "1", four asterisks are inserted at index 3, which lengthens the string:
     * "abcdef" becomes "abc****def". Any other isMask, null included, returns utf unchanged.
     */
    public static String maskSegment(String isMask, String utf) {
        if ("1".equals(isMask)) {
            StringBuffer sb = new StringBuffer(utf);
            sb.insert(3, "*");
            sb.insert(4, "*");
            sb.insert(5, "*");
            sb.insert(6, "*");
            return sb.toString();
        }
        return utf;
    }

    /**
     * Returns the first four bytes of the SHA-256 digest of utf's UTF-8 bytes. Null or empty
     * input, or a missing SHA-256 provider, returns four zero bytes.
     */
    public static byte[] sha256Head(String utf) {
        byte[] headBytes = {0, 0, 0, 0};
        if (TextUtils.isEmpty(utf)) {
            return headBytes;
        }
        try {
            int index = 0;
            for (byte b : Arrays.copyOfRange(MessageDigest.getInstance("SHA-256").digest(utf.getBytes(StandardCharsets.UTF_8)), 0, headBytes.length)) {
                headBytes[index] = b;
                index++;
            }
        } catch (NoSuchAlgorithmException e) {
            ConnLog.error(TAG, "MessageDigest error:" + e.toString());
        }
        return headBytes;
    }

    /**
     * Called by logGatt, and passes each characteristic to logCharacteristic with the same label.
     */
    static void logService(BluetoothGattService service, String label) {
        ConnLog.info(TAG, label + " BluetoothGattService begin");
        ConnLog.info(TAG, label + " Service uuid " + SensitiveLogUtil.maskServiceUuid(service.getUuid().toString()));
        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
        if (chars != null && chars.size() > 0) {
            for (BluetoothGattCharacteristic blueChar : chars) {
                logCharacteristic(blueChar, label);
            }
        }
        ConnLog.info(TAG, label + " BluetoothGattService end");
    }

    /**
     * A null or empty list logs only the begin and end lines.
     */
    static void logGatt(List<BluetoothGattService> services, String label) {
        ConnLog.info(TAG, label + " BluetoothGatt begin");
        if (services != null && services.size() > 0) {
            for (BluetoothGattService aService : services) {
                logService(aService, label);
            }
        }
        ConnLog.info(TAG, label + " BluetoothGatt end");
    }

    static void logCharacteristic(BluetoothGattCharacteristic blueChar, String label) {
        ConnLog.info(TAG, label + " BluetoothGattCharacteristic begin");
        if (blueChar != null) {
            ConnLog.info(TAG, label + ": uuid " + SensitiveLogUtil.maskUuid(blueChar.getUuid().toString()));
            ConnLog.info(TAG, label + ": properties " + blueChar.getProperties());
            ConnLog.info(TAG, label + ": permissions " + blueChar.getPermissions());
            // A non-empty value is logged twice: decoded with the platform default charset, and as
            // upper-case hex bytes.
            byte[] value = blueChar.getValue();
            if (value != null && value.length > 0) {
                StringBuilder symbol = new StringBuilder(value.length);
                for (byte byteChar : value) {
                    symbol.append(String.format("%02X ", new Object[]{Byte.valueOf(byteChar)}));
                }
                ConnLog.info(TAG, label + ": value " + new String(value, Charset.defaultCharset()) + "\n" + symbol.toString());
            }
            ConnLog.info(TAG, label + ": descriptors size " + blueChar.getDescriptors().size());
        }
        ConnLog.info(TAG, label + " BluetoothGattCharacteristic end");
    }

    static void logConnection(BluetoothGatt gatt, String label) {
        BluetoothDevice device;
        // Logs only when both gatt and its device are non-null; device is assigned inside the
        // condition.
        if (!(gatt == null || (device = gatt.getDevice()) == null)) {
            ConnLog.info(TAG, label + ": Connected to GATT server. name : " + device.getName());
        }
    }
}
