/*
 * Maps this device and peer devices to one set of local device-type constants, using a system
 * property that tells pad from phone. The local type is computed once and cached; the
 * connection-service numbering (0 to 4) is translated by a switch.
 */
package com.vivo.handoff.connectbase.tools;

import app.device.model.ErrorCode;
import device.props.SystemProps;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class DeviceTools {
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }

    /**
     * These constants differ from the connection-service codes 0 to 4, so the two numberings must
     * not be mixed without transforObveZoDeviceType.
     */
    public static final int DEVICE_PHONE = 0x000000f1;
    public static final int DEVICE_PAD = 0x000000f2;
    public static final int DEVICE_SMART = 0x000000f3;
    public static final int DEVICE_PRINTER = 0x000000f4;
    public static final int DEVICE_PC = 0x000000f5;
    public static final int DEVICE_UNKNOW = 0x000000f0;

    /**
     * DEVICE_UNKNOW also marks "not computed yet". After the first call the field holds DEVICE_PAD
     * or DEVICE_PHONE and is not recomputed.
     */
    private static int deviceType = DEVICE_UNKNOW;

    /**
     * 获取设备的名称
     *
     * @return 设备名称
     */
    public static String getDeviceName() {
        return SystemProps.marketName;
    }

    @DeviceType
    public static int getDeviceType() {
        if (deviceType == DEVICE_UNKNOW) {
            deviceType = SystemProps.isPad ? DEVICE_PAD : DEVICE_PHONE;
        }
        return deviceType;
    }

    public static int getObveZoDeviceType() {
        // Uses the connection service numbering, so on a pad
        // transforObveZoDeviceType(getObveZoDeviceType()) gives DEVICE_PAD.
        return SystemProps.isPad ? 1 : 0;
    }

    @DeviceType
    public static int transforObveZoDeviceType(@ErrorCode int deviceType) {
        int type = DEVICE_UNKNOW;
        // Example: 2 maps to DEVICE_SMART and 4 to DEVICE_PC. Any code outside 0 to 4, such as 7,
        // keeps DEVICE_UNKNOW.
        switch (deviceType) {
            case 0:
                type = DEVICE_PHONE;
                break;
            case 1:
                type = DEVICE_PAD;
                break;
            case 3:
                type = DEVICE_PRINTER;
                break;
            case 2:
                type = DEVICE_SMART;
                break;
            case 4:
                type = DEVICE_PC;
                break;
            default:
                break;
        }
        return type;
    }
}
