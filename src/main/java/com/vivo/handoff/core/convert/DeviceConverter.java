/*
 * Maps connect-center storage beans to the beans its clients read. Device types are stored as ints
 * and become names by their position in TYPE_NAMES, and typeCode does the reverse lookup.
 * toBoundDeviceInfo copies a BoundDevice field by field, and the list form applies it to each
 * element in order. toDeviceInfo copies the live ConnDeviceData state.
 */
package com.vivo.handoff.core.convert;

import com.vivo.obvezo.connectcenter.ConnectCenterConstant;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.connectcenter.device.ConnDeviceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns the connect center's stored records into the beans its clients read. A stored device
 * type is the index of its name in TYPE_NAMES.
 */
public class DeviceConverter {
    /**
     * Positions are the stored codes: PHONE is 0, PAD 1 and so on up to FOLD at 8, then IPHONE 9
     * and IOT 10. Entries may only be appended, because inserting or reordering one changes the
     * name read back for every stored code after it.
     */
    private static final List<String> TYPE_NAMES = Arrays.asList(
            ConnectCenterConstant.DeviceType.PHONE, ConnectCenterConstant.DeviceType.PAD,
            ConnectCenterConstant.DeviceType.PC, ConnectCenterConstant.DeviceType.WATCH,
            ConnectCenterConstant.DeviceType.HEADSET, ConnectCenterConstant.DeviceType.CAR,
            ConnectCenterConstant.DeviceType.TV, ConnectCenterConstant.DeviceType.FLIP,
            ConnectCenterConstant.DeviceType.FOLD, "IPHONE", "IOT");

    private DeviceConverter() {
    }

    public static String typeName(int type) {
        // A code outside 0..size-1 comes back as its decimal text: typeName(3) gives the WATCH
        // name, typeName(11) gives "11" and typeName(-1) gives "-1".
        return type >= 0 && type < TYPE_NAMES.size() ? TYPE_NAMES.get(type) : String.valueOf(type);
    }

    /** The stored code of a type name; -1 for a name that has none. */
    public static int typeCode(String name) {
        // indexOf returns the first match, so only codes 0 to 10 round-trip;
        // typeCode(typeName(11)) is -1, not 11.
        return TYPE_NAMES.indexOf(name);
    }

    public static BoundDeviceInfo toBoundDeviceInfo(BoundDevice device) {
        if (device == null) {
            return null;
        }
        // The int type is turned into its name here. mac, businessKey, businessId, bizAuthorized,
        // inetInfo, connSwitch and bindInConnectCenter are not carried over.
        BoundDeviceInfo info = new BoundDeviceInfo(device.getDeviceId(), device.getDeviceName(),
                typeName(device.getDeviceType()), true, device.getExt(), null);
        info.setUserId(device.getUserId());
        info.setManufacturer(device.getManufacturer());
        info.setModel(device.getModel());
        info.setPkgName(device.getPkgName());
        info.setReportTime(device.getReportTime());
        info.setSecondaryType(device.getSecondaryType());
        info.setTertiaryType(device.getTertiaryType());
        info.setSort(device.getSort());
        info.setEarphoneType(device.getEarphoneType());
        info.setBindDeviceId(device.getBindDeviceId());
        info.setBindDeviceName(device.getBindDeviceName());
        // The stored names differ from the client's: blue becomes bluetooth, bindExtra becomes
        // company and bindResult becomes bindDeviceSelf.
        info.setBluetooth(device.getBlue());
        info.setCompany(device.getBindExtra());
        info.setBindDeviceSelf(device.getBindResult());
        return info;
    }

    public static List<BoundDeviceInfo> toBoundDeviceInfos(List<BoundDevice> devices) {
        // A null list yields an empty list, never null. A null element yields a null entry,
        // because toBoundDeviceInfo returns null for it.
        List<BoundDeviceInfo> infos = new ArrayList<>();
        if (devices != null) {
            for (BoundDevice device : devices) {
                infos.add(toBoundDeviceInfo(device));
            }
        }
        return infos;
    }

    /** The state of a device the connect center knows; an unknown device (null) has none. */
    public static DeviceInfo toDeviceInfo(ConnDeviceData data) {
        // Unlike toBoundDeviceInfo, this never returns null: a null input gives a bean left at its
        // defaults. The type is copied as is and does not go through typeName.
        DeviceInfo info = new DeviceInfo();
        if (data != null) {
            info.setDeviceId(data.getDeviceId());
            info.setDeviceName(data.getDeviceName());
            info.setDeviceType(data.getDeviceType());
            info.setConnectStates(data.getConnectStates());
        }
        return info;
    }
}
