/*
 * Turns GATT UUID strings into log-safe text. A UUID that Constants maps to a name different from
 * itself is logged by that name; any other UUID is cut to its first dash-separated group plus a
 * fixed mask. The enum gathers the link's UUIDs from Constants under readable names.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.text.TextUtils;

import java.util.UUID;

/**
 * The GATT UUIDs of the PC link, and UUID masking for logs: a known UUID is logged by its name,
 * any other keeps its first group only.
 */
public class SensitiveLogUtil {
    public enum GattUuids {
        SHARE_SERVICE(Constants.VivoShare.SHARE_SERVICE_UUID.getUuid()),
        SHARE_REQUEST(Constants.VivoShare.REQUEST_CONNECT_UUID.getUuid()),
        RESPONSE_CONNECT(Constants.VivoShare.RESPONSE_CONNECT_UUID.getUuid()),
        SEND_EXTRA(Constants.VivoShare.SEND_EXTRA_UUID.getUuid()),
        NOTIFY_DESCRIPTOR(Constants.VivoShare.DESC_UUID.getUuid()),
        RFCOMM(Constants.VivoShare.RFCOMMSERVICEID_UUID.getUuid());

        private final UUID uuid;

        GattUuids(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUuid() {
            return uuid;
        }
    }

    public static String maskServiceUuid(String uuid) {
        String meaning = Constants.getServiceMeaning(uuid);
        // A service UUID is looked up in the service table first; otherwise it falls through to
        // maskUuid, which also tries the characteristic table.
        return meaning != null && !meaning.equals(uuid) ? meaning : maskUuid(uuid);
    }

    public static String maskUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            // Null and empty input are returned unchanged.
            return uuid;
        }
        String meaning = Constants.getCharacteristicMeaning(uuid);
        // A lookup that returns the input itself counts as unknown.
        if (meaning != null && !meaning.equals(uuid)) {
            return meaning;
        }
        int dash = uuid.indexOf('-');
        // For example, "0000abcd-1234" gives "0000abcd-****", while a string with no dash, or with
        // a dash at index 0, gives "-****".
        return (dash > 0 ? uuid.substring(0, dash) : "") + "-****";
    }
}
