/*
 * Holds the fixed identifiers for the BLE discovery code: two lookup tables that turn service and
 * characteristic UUID strings into readable names, plus nested groups of advertisement constants,
 * GATT UUIDs and string keys. The tables are filled once in the static initializer, partly from
 * the VivoShare UUIDs. The two lookup methods fall back to the raw UUID when no name is
 * registered. DeviceCache reads VIVO_COMPANY_ID and FIXED_PRE_LEN from VivoShare when it checks
 * and parses scan records.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.os.ParcelUuid;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * Keyed by the lowercase string form of a UUID, because ParcelUuid.toString and the literal
     * keys below both use lowercase hex.
     */
    private static Map<String, String> CHARACTERISTIC_UUID_NAME_MAP = new HashMap<>();

    private static Map<String, String> SERVICE_UUID_NAME_MAP = new HashMap<>();

    static {
        // Standard entries use the full 128-bit Bluetooth base-UUID form, so a lookup must pass
        // the full string, not the 16-bit short form.
        SERVICE_UUID_NAME_MAP.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
        SERVICE_UUID_NAME_MAP.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");

        CHARACTERISTIC_UUID_NAME_MAP.put("00002a05-0000-1000-8000-00805f9b34fb", "Service Changed");
        CHARACTERISTIC_UUID_NAME_MAP.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
        CHARACTERISTIC_UUID_NAME_MAP.put("00002a01-0000-1000-8000-00805f9b34fb", "Appearance");
        CHARACTERISTIC_UUID_NAME_MAP.put("00002aa6-0000-1000-8000-00805f9b34fb", "Central Address Resolution");

        // Reading the VivoShare fields here initializes that nested class first, so its UUID
        // values are already set when they are put into the maps.
        SERVICE_UUID_NAME_MAP.put(Constants.VivoShare.SHARE_SERVICE_UUID.toString(), "VivoShare");
        CHARACTERISTIC_UUID_NAME_MAP.put(Constants.VivoShare.REQUEST_CONNECT_UUID.toString(), "Request connect");
        CHARACTERISTIC_UUID_NAME_MAP.put(Constants.VivoShare.RESPONSE_CONNECT_UUID.toString(), "Response connect");
        CHARACTERISTIC_UUID_NAME_MAP.put(Constants.VivoShare.SEND_EXTRA_UUID.toString(), "Send extra");
    }

    /**
     * Returns the registered name, or the given uuid unchanged when it is unknown, so callers can
     * log the result either way.
     */
    static String getCharacteristicMeaning(String uuid) {
        String meaning = CHARACTERISTIC_UUID_NAME_MAP.get(uuid);
        return meaning != null ? meaning : uuid;
    }

    /**
     * Same fallback as getCharacteristicMeaning, but looks in the service table.
     */
    static String getServiceMeaning(String uuid) {
        String meaning = SERVICE_UUID_NAME_MAP.get(uuid);
        return meaning != null ? meaning : uuid;
    }

    public static class VivoShare {
        public static final int USERNAME_LENGTH = 11;
        /**
         * Same width as the four open-id bytes that DeviceCache.analysisData copies from the
         * advertisement.
         */
        public static final int OPEN_ID_LENGTH = 4;
        /**
         * Same width as the six address bytes that DeviceCache.analysisData copies from the
         * advertisement.
         */
        public static final int ID_LENGTH = 6;
        /**
         * Same value as the literal 32 that DeviceCache.match compares with the first
         * manufacturer-data byte.
         */
        static final int VIVO_BLE_PCSUITE = 0x20;
        /**
         * Manufacturer id passed to ScanRecord.getManufacturerSpecificData, so only payloads
         * registered under this id are parsed.
         */
        static final int VIVO_COMPANY_ID = 0x837;
        static final int BLE_VERSION = 2;
        /**
         * Minimum manufacturer-data length that DeviceCache.isValid accepts; it only makes bytes 0
         * to 2 safe to read.
         */
        static final int FIXED_PRE_LEN = 3;

        static final ParcelUuid DESC_UUID = ParcelUuid.fromString("00002902-0000-1000-8000-00805f9b34fb");

        static final ParcelUuid SHARE_SERVICE_UUID = ParcelUuid.fromString("9fed64fd-e91a-499e-88dd-73dfe023feed");
        static final ParcelUuid REQUEST_CONNECT_UUID = ParcelUuid.fromString("ca71f41f-a830-4de8-899f-65791f1762f0");
        static final ParcelUuid RESPONSE_CONNECT_UUID = ParcelUuid.fromString("0cb26b4e-864f-42a7-b400-7037b87205dd");
        static final ParcelUuid SEND_EXTRA_UUID = ParcelUuid.fromString("c64da13a-9c13-4ed6-b637-be5fe456220d");
        static final ParcelUuid RFCOMMSERVICEID_UUID = ParcelUuid.fromString("c3ede024-577b-4dc1-9756-e22dd359cf4c");
    }

    static class UnionShare {
        static final int ID_LENGTH = 16;
    }

    static class Common {
        static final String KEY_STATE = "state";
        static final String KEY_RESPONSE_CODE = "response_code";
        static final String KEY_SSID = "ssid";
        static final String KEY_PSK = "psk";
        static final String KEY_PHONE_IP = "phone_ip";
        static final String KEY_TOKEN = "token";
        static final String KEY_MAC = "mac";
        static final String KEY_HOST_NAME = "hostname";
        static final String KEY_OPENID = "open_id";
        static final String KEY_HOST_ID = "host_id";
        static final String KEY_EXTRA_INFO = "extra_info";
        static final String KEY_CONNECT_MODE = "connect_mode";
        static final String KEY_CONNECT_FROM = "connect_from";
        static final String KEY_OPENID_VERIFY = "openid_verify";
        static final String CONNECT_FROM_QRCODE = "qrcode";
        static final String CONNECT_FROM_NFC = "nfc";
        static final String CONNECT_FROM_DIRECT_IP = "direct_ip";
        static final String KEY_USER_NAME = "username";
    }
}
