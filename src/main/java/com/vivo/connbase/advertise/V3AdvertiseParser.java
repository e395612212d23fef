/*
 * Decodes one vivo manufacturer-specific BLE advertisement into a ServiceDevice and its list of
 * ServiceRecords. parseScanResult drives the flow: getManufacturerData pulls out the payload for
 * company id 2103, parseServices turns a 16-bit bitmap into records through the ServiceIdMapper
 * and addServiceRecord, and setCustomizeData attaches optional per-service bytes. The decoded
 * device is then bound to the records before handleAdvertisingType tags them. Only
 * notification-type cast records reach the callback directly, and that path is throttled by a
 * static timestamp shared by every instance.
 */
package com.vivo.connbase.advertise;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.connbase.AdvertiseState;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.easy.logger.EasyLog;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.handoff.core.config.ServiceConfig;
import com.vivo.handoff.core.feature.FeatureConfig;
import com.vivo.handoff.core.mapping.ServiceIdMapper;
import com.vivo.handoff.core.mapping.ServiceIdMapperProvider;
import com.vivo.handoff.core.model.ServiceDevice;
import com.vivo.handoff.core.model.ServiceRecord;
import com.vivo.handoff.core.scan.ServiceRecordBinder;
import com.vivo.handoff.core.util.CodecUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class V3AdvertiseParser implements ServiceRecordListener {
    @AdvertiseDefs.AdvertiseType
    private int version = 3;
    private static final String TAG = "V3AdvertiseParser";

    private final ServiceRecordListener.Callback callback;
    private final boolean enabled;
    /**
     * Elapsed-realtime milliseconds of the last cast record passed to the callback; being static,
     * the 1000 ms throttle in handleAdvertisingType spans all parser instances.
     */
    private static long lastCastTime;

    /**
     * Service names that parseServices drops even when their bit is set and the mapper knows them.
     */
    private final List<String> ignoredServices = new ArrayList<String>() {{
        add("com.vivo.pcsuite.SERVICE_BLE");
        add("com.vivo.vdfs.device.IOS");
        add("com.vivo.share.device.IOS");
    }};

    public V3AdvertiseParser(Callback callback) {
        this.callback = callback;
        enabled = FeatureConfig.isEnabled();
    }

    /**
     * Payload layout by byte offset: 0 has the required high bit and the sub-version in its low 7
     * bits; 1 holds the advertising type in bits 4-5 and paired in bit 0; 2-7 device id; 8-9
     * service bitmap; 10 name length; 11-16 name start and end; 17 optional-data flags; 23
     * overseas flag; 24 onward IP, then the name middle. Returns 0 on success, 2 without a
     * payload, 4 without the high bit, and 3 when the payload is too short or the name length is
     * negative.
     */
    @Override
    @ParseResult
    public int parseScanResult(ScanResult result) {
        byte[] scanRecord = result.getScanRecord().getBytes();
        byte[] rawBytes = getManufacturerData(scanRecord, 2103);
        if (rawBytes == null || rawBytes.length == 0) {
            return 2;
        }
        if ((rawBytes[0] & 0xff & 0x80) != 0x80) {
            return 4;
        }
        // Twenty-four bytes cover every fixed offset up to byte 23; reads past that are not
        // length-checked, and Arrays.copyOfRange pads with zero bytes when they run beyond the
        // end.
        if (rawBytes.length < 24) {
            return 3;
        }
        int subVersion = rawBytes[0] & 0x7f;
        EasyLog.i(TAG, "parser :" + subVersion + " data:" + bytesToHex(rawBytes));
        // The 0x30 mask leaves only 0, 16, 32 or 48, the values handleAdvertisingType branches on.
        byte advertisingType = (byte) (rawBytes[1] & 0x30);
        byte paired = (byte) (rawBytes[1] & 0b01);
        // The six raw bytes are decoded with the platform default charset.
        String deviceId = new String(Arrays.copyOfRange(rawBytes, 2, 8));
        byte[] serviceIds = Arrays.copyOfRange(rawBytes, 8, 10);
        List<ServiceRecord> serviceRecordList = new ArrayList<>();
        parseServices(serviceIds, serviceRecordList, subVersion);
        EasyLog.d(TAG, "serviceRecords:" + serviceRecordList);

        byte[] vdfsCustomData = new byte[4];
        // Byte 17 flags: bit 0 means four vdfs bytes at 18-21; bit 1 means four IP bytes at 24-27;
        // bit 2 means one app byte right after the vdfs bytes, so at 22 when they are present and
        // at 18 otherwise.
        boolean hasVdfsCustomData = (rawBytes[17] & 0x1) == 1;
        boolean hasIpCustomData = (rawBytes[17] & 0x2) == 0x2;
        boolean hasAppCustomData = (rawBytes[17] & 0x4) == 0x4;
        int pos = 18;
        if (hasVdfsCustomData) {
            System.arraycopy(rawBytes, pos, vdfsCustomData, 0, 4);
            pos += 4;
        }
        byte[] appCustomizeData = null;
        if (hasAppCustomData) {
            appCustomizeData = Arrays.copyOfRange(rawBytes, pos, pos + 1);
        }
        boolean isOverSeas = (rawBytes[23] & 0x4) == 0x4;

        String remoteIp = null;
        byte[] ipCustomData = null;
        if (hasIpCustomData) {
            // pos ends at 28 when IP bytes are present and at 24 otherwise, and marks where the
            // middle of a long name starts.
            pos = 24;
            ipCustomData = Arrays.copyOfRange(rawBytes, pos, pos + 4);
            pos += 4;
            StringBuffer ipSb = new StringBuffer();
            // Masking with 0xff keeps each octet unsigned, so byte 0xC0 prints as 192 rather than
            // -64.
            ipSb.append(ipCustomData[0] & 0x00ff)
                    .append('.')
                    .append(ipCustomData[1] & 0x00ff)
                    .append('.')
                    .append(ipCustomData[2] & 0x00ff)
                    .append('.')
                    .append(ipCustomData[3] & 0x00ff);
            remoteIp = ipSb.toString();
            EasyLog.d(TAG, "remoteIp:" + remoteIp);
        } else {
            pos = 24;
        }

        // Runs after the IP block so the vdfs record can receive the IP bytes; when the IP flag is
        // clear, ipData is null and those buffer bytes stay zero.
        if (hasAppCustomData) {
            setCustomizeData(serviceRecordList, ipCustomData, appCustomizeData[0], subVersion);
        }

        // A length byte of 0x80 or above is negative as a Java byte and rejects the result.
        int length = rawBytes[10];
        if (length < 0) {
            return 3;
        }
        byte[] startNameBuf = Arrays.copyOfRange(rawBytes, 11, 11 + Math.min(length, 6));
        String deviceName;
        // Names longer than six bytes are split: the first three bytes sit at 11-13, the last
        // three at 14-16, and the middle length-6 bytes start at pos. For length 10, with start
        // s0..s5 and tail e0..e3, the name becomes s0 s1 s2 e0 e1 e2 e3 s3 s4 s5.
        if (length > 6) {
            byte[] endNameBuf = Arrays.copyOfRange(rawBytes, pos, pos + length - 6);
            byte[] nameBuf = new byte[length];
            System.arraycopy(startNameBuf, 0, nameBuf, 0, 3);
            System.arraycopy(endNameBuf, 0, nameBuf, 3, nameBuf.length - 6);
            System.arraycopy(startNameBuf, 3, nameBuf, nameBuf.length - 3, 3);
            deviceName = new String(nameBuf);
        } else {
            deviceName = new String(startNameBuf);
        }

        int rssi = result.getRssi();
        EasyLog.d1001(TAG, "manually scan result: advertiseVer=" + subVersion + ", advertiseDd=" + deviceId +
                ", isOverSeas=" + isOverSeas + ", dName:" + deviceName + ", rssi:" + rssi);
        ServiceDevice serviceDevice = new ServiceDevice.Builder()
                .setDeviceId(deviceId)
                .setPaired(paired)
                .setDeviceName(deviceName)
                .setAdvertiseVersion(subVersion)
                .setBleMac(result.getDevice().getAddress())
                .setRemoteIp(remoteIp)
                .setVdfsId(CodecUtils.encode(CodecUtils.getDefaultKey(), vdfsCustomData))
                .setVdfsData(Arrays.toString(vdfsCustomData))
                .setRssi(rssi)
                .build();
        // Binding happens before handleAdvertisingType, which may hand a cast record to the
        // callback.
        ServiceRecordBinder.bind(serviceRecordList, serviceDevice, getVersion());

        handleAdvertisingType(advertisingType, serviceDevice, serviceRecordList);

        return 0;
    }

    @AdvertiseDefs.AdvertiseType
    @Override
    public int getVersion() {
        return version;
    }

    /**
     * Both targets read the single app byte. The vdfs discovery record gets a 16-byte buffer
     * holding the sub-version, four IP bytes and the byte's low nibble. The live wallpaper record
     * gets one ASCII digit built from the top three bits. For app byte 0xA3, index 5 of the vdfs
     * buffer is 3, and the wallpaper byte is 5 + 0x30, the character '5'.
     */
    private void setCustomizeData(List<ServiceRecord> serviceRecordList,
                                  byte[] ipData, byte customizeData, int advertiseVersion) {
        byte[] buf = new byte[16];
        for (ServiceRecord serviceRecord : serviceRecordList) {
            // for old functional version
            if ("com.vivo.vdfs.device.discovery".equals(serviceRecord.getServiceName())) {
                buf[0] = (byte) advertiseVersion;
                if (ipData != null && ipData.length >= 4) {
                    System.arraycopy(ipData, 0, buf, 1, 4);
                }
                buf[5] = (byte) (customizeData & 0xf);
                serviceRecord.setCustomizeData(buf);
                EasyLog.d(TAG, "setOldCustomizeData: vdfs=" + Arrays.toString(buf));
            } else if ("com.vivo.livewallpaper.behaviorskylight.DISCOVER".equals(serviceRecord.getServiceName())) {
                byte[] wallData = new byte[1];
                wallData[0] = (byte) (((customizeData & 0xe0) >>> 5 & 0x07) + 0x30);
                serviceRecord.setCustomizeData(wallData);
                EasyLog.d(TAG, "setOldCustomizeData: liveWallPaper=" + wallData[0]);
            }
        }
    }

    /**
     * Bits are read least significant first within each byte, so bit k%8 of byte k/8 is map id k,
     * giving ids 0 to 15. For idBits {0x05, 0x80} the set ids are 0, 2 and 15. A record is added
     * only for an id that the mapper names, that is not ignored and that has a service config.
     */
    private void parseServices(byte[] idBits, List<ServiceRecord> serviceRecordList, int subVersion) {
        EasyLog.i(TAG, "parseServices:" + Arrays.toString(idBits));

        String serviceId;
        ServiceIdMapper idMapper = ServiceIdMapperProvider.getMapper();
        for (int idx = 0; idx < (idBits.length << 3); idx++) {
            byte b = (byte) (1 << idx % 8);
            if ((idBits[idx / 8] & b) == b) {
                serviceId = idMapper.getServiceName(idx);
                if (TextUtils.isEmpty(serviceId)) {
                    EasyLog.w(TAG, "cannot recognize mapId:" + idx);
                    continue;
                }
                if (ignoredServices.contains(serviceId)) {
                    EasyLog.i(TAG, "no need to report：" + serviceId);
                    continue;
                }
                addServiceRecord(serviceRecordList, serviceId);
            }
        }

        // On a vivo pad, when the sub-version supports handoff, the two handoff services are added
        // whatever the bitmap says.
        if (PhoneUtils.isVivoPad() && AdvertiseFeatures.supportsHandoff(subVersion)) {
            addServiceRecord(serviceRecordList, "com.vivo.handoff.SERVICE");
            addServiceRecord(serviceRecordList, "com.vivo.handoff.SERVICE_WLAN");
        }
    }

    /**
     * Throws on a negative length or an out-of-range offset; getManufacturerData relies on its
     * catch when a record is malformed.
     */
    private static byte[] copyBytes(byte[] source, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(source, offset, copy, 0, length);
        return copy;
    }

    /**
     * 将厂商ID相同的Manufacturer Data合并在一起
     * skip over everything we don't recognize
     */
    public static byte[] getManufacturerData(byte[] scanRecord, int id) {
        if (scanRecord == null) {
            return null;
        }
        int currentPos = 0;
        int mdataLength = 0;
        int type = 0;
        byte[] btRawMdata = null;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Walks the AD structures: a length byte covering type and data, a type byte, then the
            // data; a zero length ends the walk. For type 0xFF, the first two data bytes are a
            // little-endian company id, and the remaining bytes are appended when that id matches.
            // For 05 FF 37 08 AA BB, the id is 0x0837 (2103) and AA BB is appended.
            while (currentPos < scanRecord.length) {
                int type_temp = scanRecord[currentPos++] & 0xFF;
                if (type_temp == 0) {
                    break;
                }

                int dataLength = type_temp - 1;
                type = scanRecord[currentPos++] & 0xFF;
                if (type == 0xFF) {
                    mdataLength = ((scanRecord[currentPos + 1] & 0xFF) << 8)
                            + (scanRecord[currentPos] & 0xFF);
                    btRawMdata = copyBytes(scanRecord, currentPos + 2,
                            dataLength - 2);
                    if (id == mdataLength) {
                        outputStream.write(btRawMdata);
                    }
                }
                currentPos += dataLength;
            }
            // When nothing matched, this is an empty array rather than null; parseScanResult
            // treats both as missing data.
            btRawMdata = outputStream.toByteArray();
        } catch (Exception e) {
            // Any out-of-range read or negative size from a truncated record ends here and yields
            // null.
            EasyLog.e(TAG, "unable to getManufacturerDataFromBytes " + Arrays.toString(scanRecord));
            return null;
        }

        return btRawMdata;
    }

    /**
     * Writes two uppercase hex digits per byte; null gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    /**
     * Returns null and adds nothing when the service has no config or the lookup throws. Otherwise
     * the record is muted when flag bit 0 is set, and it carries the first three bytes of the
     * SHA-256 of the UTF-8 service name.
     */
    private ServiceRecord addServiceRecord(List<ServiceRecord> serviceRecordList, String serviceId) {
        ServiceRecord serviceRecord = null;
        try {
            ServiceConfig config = DeviceScanManager.getInstance().getServiceConfig(serviceId);
            if (config != null) {
                boolean mute = (config.getFlags() & 1) == 1;
                boolean isSecure = config.getPolicy().isSecure();
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] digest = md.digest(serviceId.getBytes(StandardCharsets.UTF_8));
                serviceRecord = new ServiceRecord(isSecure, mute, 1, serviceId, Arrays.copyOfRange(digest, 0, 3), true);
                serviceRecord.setFromScan(true);
                serviceRecordList.add(serviceRecord);
            } else {
                EasyLog.i(TAG, "serviceConfig not exist:" + serviceId);
            }
        } catch (Exception e) {
            EasyLog.i(TAG, "parse services failed:" + e);
        }
        return serviceRecord;
    }

    private ServiceRecord findServiceRecord(List<ServiceRecord> serviceRecordList, String serviceId) {
        for (ServiceRecord serviceRecord : serviceRecordList) {
            if (serviceId.equals(serviceRecord.getServiceName())) {
                return serviceRecord;
            }
        }

        return null;
    }

    private void handleAdvertisingType(byte advertisingType, ServiceDevice serviceDevice,
                                       List<ServiceRecord> serviceRecordList) {
        // Under protocol version 2, the method returns before any record is tagged.
        if (AdvertiseVersion.getProtocolVersion() == 2) {
            EasyLog.i(TAG, "advertise protocol version not supported");
            return;
        }
        EasyLog.i(TAG, "handleCast advertisingType:" + advertisingType);
        // Type 16 marks every record as type 1 but reports only the cast record, and only for a
        // remote device; local means that whether this device is a pad matches whether the peer's
        // device type is 1. A cast report within 1000 ms of the previous one is skipped.
        if (advertisingType == 16) {
            for (ServiceRecord serviceRecord : serviceRecordList) {
                if ("com.vivo.cast.SERVICE".equals(serviceRecord.getServiceName())) {
                    serviceRecord.setAdvertisingType(1);
                    boolean local = PhoneUtils.isVivoPad() == (serviceDevice.getDeviceType() == 1);
                    if (!local) {
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastCastTime < 1000) {
                            EasyLog.i(TAG, "too fast");
                            continue;
                        }
                        lastCastTime = now;
                        callback.onServiceFound(serviceRecord);
                    }
                } else {
                    serviceRecord.setAdvertisingType(1);
                }
            }
            AdvertiseState.postNotifyOrReply("扫描到通知型广播");
        } else if (advertisingType == 32) {
            // Type 32 maps to 2, while types 0 and 48 are stored unchanged.
            for (ServiceRecord serviceRecord : serviceRecordList) {
                serviceRecord.setAdvertisingType(2);
            }
        } else {
            for (ServiceRecord serviceRecord : serviceRecordList) {
                serviceRecord.setAdvertisingType(advertisingType);
            }
        }
    }
}
