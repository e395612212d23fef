/*
 * Maps a bound device's reported type string, tertiary type and secondary type onto a fixed table
 * of device kinds. Each kind carries its tracking type, icon level, list-row flags and talkback
 * text. The overloaded constructors let an entry leave the tertiary list empty or the secondary
 * type at -1, and lookup treats either as matching anything. Lookup walks values() in declaration
 * order and returns the first match, so specific entries must come before the catch-all ones of
 * the same type. The string-only helpers match on the type string alone and read list-row flags
 * from the first entry with that string.
 */
package com.vivo.handoff.setting.center.device;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import com.vivo.handoff.core.device.TertiaryType;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.trackerConfig.ITrackerConfig;

import java.util.Collections;
import java.util.List;

/**
 * description：现有接力绑定设备类型枚举
 * BoundDeviceTypeEnum  已绑定的跨设备类型枚举
 * DeviceType  设备大类
 * TertiaryType  设备三级小类
 * SecondaryType  设备二级小类
 */
public enum BoundDeviceTypeEnum {
    /**
     * Seven-argument entries take type, tracking type, icon level, the three flags and talkback
     * text, and accept any tertiary and secondary type. UNKNOW is also the fallback for every
     * failed lookup.
     */
    UNKNOW("UNKNOWN", 0, 0, false, false, false, R.string.handoff_unKnow),
    TV("TV", 2, 1, true, false, false, R.string.handoff_tv),
    VIVO_PAD("PAD", 3, 2, false, true, false, R.string.handoff_pad_v1),
    IPAD("IPAD", 18, 2, false, true, false, R.string.handoff_ipad),
    VIRTUAL_PAD("VIRTUALPAD", 3, 2, false, true, false, R.string.handoff_pad_v1),
    PC("PC", 1, 3, false, true, false, R.string.handoff_pc),
    /**
     * Nine-argument entries take type, tertiary type, secondary type, tracking type and icon
     * level. Example: WATCH with tertiary 1 and secondary 3 skips the two vivo entries and
     * APPLE_ROUND_DIAL_WATCH and matches APPLE_SQUARE_DIAL_WATCH.
     */
    VIVO_ROUND_DIAL_WATCH("WATCH", 0, 0, 5, 4, false, false, true, R.string.handoff_watch_v1),
    VIVO_SQUARE_DIAL_WATCH("WATCH", 1, 0, 5, 19, false, false, true, R.string.handoff_watch_v1),
    APPLE_ROUND_DIAL_WATCH("WATCH", 0, 3, 17, 18, false, false, true, R.string.handoff_apple_watch),
    APPLE_SQUARE_DIAL_WATCH("WATCH", 1, 3, 17, 19, false, false, true, R.string.handoff_apple_watch),
    /**
     * It has an empty tertiary list and a -1 secondary type, so it catches any WATCH the four
     * entries above miss. Moving it above them would hide them.
     */
    DEFAULT_WATCH("WATCH", 5, 4, false, false, true, R.string.handoff_watch_v1),
    CAR("CAR", 6, 5, false, false, true, R.string.handoff_smart_car),
    VIVO_PHONE("PHONE", 7, 7, false, true, false, R.string.handoff_vivo_phone_v1),
    IPHONE("IPHONE", 15, 14, false, false, true, R.string.handoff_iphone),
    VIRTUAL_PHONE("VIRTUALPHONE", 7, 7, false, true, false, R.string.handoff_vivo_phone_v1),
    FLIP("FLIP", 7, 7, false, true, false, R.string.handoff_vivo_phone_v1),
    FOLD("FOLD", 7, 7, false, true, false, R.string.handoff_vivo_phone_v1),
    CAR_KEY("CAR_KEY", 8, 20, false, false, true, R.string.handoff_car_key),
    /**
     * Eight-argument entries fix one tertiary type but accept any secondary type. There is no IOT
     * catch-all, so an IOT device whose tertiary type is not 1, 27, 2, 18, 115, 39 or 123 resolves
     * to UNKNOW.
     */
    AIR_CONDITIONER("IOT", 1, 9, 8, true, false, false, R.string.handoff_iot_air_conditioner),
    LAMP("IOT", 27, 10, 9, true, false, false, R.string.handoff_iot_lamp),
    PRINTER("PRINTER", 12, 11, true, false, false, R.string.handoff_printer),
    CAMERA("IOT", 2, 11, 10, true, false, false, R.string.handoff_iot_camera),
    SOCKET("IOT", 18, 14, 12, true, false, false, R.string.handoff_iot_socket),
    POWER_OUTLET("IOT", 115, 14, 21, true, false, false, R.string.handoff_iot_socket),

    /**
     * Tertiary 1, 2 and 3 mean the same fit for both brands; secondary 0 selects the vivo entries
     * and secondary 2 the AirPods ones.
     */
    VIVO_IN_EAR_HEAD_PHONES("HEADSET", 2, 0, 4, 6, false, false, true, R.string.handoff_head_set_v1),
    VIVO_SEMI_IN_EAR_HEAD_PHONES("HEADSET", 1, 0, 4, 17, false, false, true,
            R.string.handoff_head_set_v1),
    VIVO_HEAD_PHONES("HEADSET", 3, 0, 4, 15,
            false, false, true, R.string.handoff_head_set_v1),
    AIRPODS_HEAD_PHONES("HEADSET", 3, 2, 16, 15,
            false, false, true, R.string.handoff_airpods),
    AIRPODS_IN_EAR_HEAD_PHONES("HEADSET", 2, 2, 16, 16, false, false, true, R.string.handoff_airpods),
    AIRPODS_SEMI_IN_EAR_HEAD_PHONES("HEADSET", 1, 2, 16, 17, false, false, true, R.string.handoff_airpods),
    /**
     * It must stay after the specific HEADSET entries, since it matches every HEADSET device.
     */
    DEFAULT_HEAD_PHONES("HEADSET", 4, 6,
            false, false, true, R.string.handoff_head_set_v1),
    SWITCH("IOT", 39, 13, 13, true, false, false, R.string.handoff_iot_switch),
    ROUTER("IOT", 123, 19, 22, true, false, false, R.string.handoff_iot_router);

    /**
     * 设备类型
     */
    public final String boundDeviceType;
    /**
     * 设备三级类型，可以定位到具体设备
     */
    @TertiaryType
    public final List<Integer> tertiaryTypes;
    /**
     * 设备二级小类，-1表示不区分
     */
    public final int secondaryType;
    /**
     * 设备大类
     */
    @ITrackerConfig.DeviceType
    public final int boundDeviceTrackType;
    /**
     * 设备图标等级
     */
    public final int boundDeviceIconLevel;
    /**
     * 是否支持在列表中移除
     */
    public final boolean supportRemove;
    /**
     * 是否支持在列表右侧展示提示信息
     */
    public final boolean supportShowPopTips;
    /**
     * 是否支持在列表右侧展示跳转详情的箭头
     */
    public final boolean supportGoDetail;
    /**
     * 设备类型的talkback文案
     */
    @StringRes
    public final int deviceTypeTalkbackRes;

    /**
     * Uses an empty tertiary list and -1 as wildcards so the entry matches any subtype of its type
     * string.
     */
    BoundDeviceTypeEnum(String boundDeviceType, @ITrackerConfig.DeviceType int boundDeviceTrackType,
                        int boundDeviceIconLevel, boolean supportRemove, boolean supportShowPopTips,
                        boolean supportGoDetail, @StringRes int deviceTypeTalkbackRes) {
        this(boundDeviceType, Collections.<Integer>emptyList(), -1, boundDeviceTrackType, boundDeviceIconLevel,
                supportRemove, supportShowPopTips, supportGoDetail, deviceTypeTalkbackRes);
    }

    /**
     * All other constructors delegate here; the list is stored as passed.
     */
    BoundDeviceTypeEnum(String boundDeviceType, @TertiaryType List<Integer> tertiaryTypes, int secondaryType,
                        @ITrackerConfig.DeviceType int boundDeviceTrackType, int boundDeviceIconLevel,
                        boolean supportRemove, boolean supportShowPopTips,
                        boolean supportGoDetail, @StringRes int deviceTypeTalkbackRes) {
        this.boundDeviceType = boundDeviceType;
        this.tertiaryTypes = tertiaryTypes;
        this.secondaryType = secondaryType;
        this.boundDeviceTrackType = boundDeviceTrackType;
        this.boundDeviceIconLevel = boundDeviceIconLevel;
        this.supportRemove = supportRemove;
        this.supportShowPopTips = supportShowPopTips;
        this.supportGoDetail = supportGoDetail;
        this.deviceTypeTalkbackRes = deviceTypeTalkbackRes;
    }

    /**
     * Wraps the single tertiary type in an immutable one-element list.
     */
    BoundDeviceTypeEnum(String boundDeviceType, @TertiaryType int tertiaryType, int secondaryType,
                        @ITrackerConfig.DeviceType int boundDeviceTrackType, int boundDeviceIconLevel,
                        boolean supportRemove, boolean supportShowPopTips, boolean supportGoDetail,
                        @StringRes int deviceTypeTalkbackRes) {
        this(boundDeviceType, Collections.singletonList(tertiaryType), secondaryType, boundDeviceTrackType,
                boundDeviceIconLevel, supportRemove, supportShowPopTips, supportGoDetail, deviceTypeTalkbackRes);
    }

    /**
     * Takes a list of tertiary types and sets the secondary type to -1, which matches any
     * secondary type.
     */
    BoundDeviceTypeEnum(String boundDeviceType, @TertiaryType List<Integer> tertiaryTypes,
                        @ITrackerConfig.DeviceType int boundDeviceTrackType, int boundDeviceIconLevel,
                        boolean supportRemove, boolean supportShowPopTips,
                        boolean supportGoDetail, @StringRes int deviceTypeTalkbackRes) {
        this(boundDeviceType, tertiaryTypes, -1, boundDeviceTrackType, boundDeviceIconLevel,
                supportRemove, supportShowPopTips, supportGoDetail, deviceTypeTalkbackRes);
    }

    /**
     * One tertiary type with the secondary wildcard -1.
     */
    BoundDeviceTypeEnum(String boundDeviceType, @TertiaryType int tertiaryType,
                        @ITrackerConfig.DeviceType int boundDeviceTrackType, int boundDeviceIconLevel,
                        boolean supportRemove, boolean supportShowPopTips,
                        boolean supportGoDetail, @StringRes int deviceTypeTalkbackRes) {
        this(boundDeviceType, Collections.singletonList(tertiaryType), -1, boundDeviceTrackType, boundDeviceIconLevel,
                supportRemove, supportShowPopTips, supportGoDetail, deviceTypeTalkbackRes);
    }

    /**
     * @param deviceType 设备类型
     * @return 返回当前接入的跨端设备类型
     */
    @NonNull
    private static BoundDeviceTypeEnum getBoundDeviceType(String deviceType) {
        // A null or empty type string goes straight to UNKNOW.
        if (!TextUtils.isEmpty(deviceType)) {
            // Returns the first declared entry with this string; for example, "WATCH" gives
            // VIVO_ROUND_DIAL_WATCH.
            for (BoundDeviceTypeEnum boundDeviceTypeEnum : values()) {
                if (TextUtils.equals(deviceType, boundDeviceTypeEnum.boundDeviceType)) {
                    return boundDeviceTypeEnum;
                }
            }
        }
        return UNKNOW;
    }

    /**
     * @param deviceType    设备类型
     * @param tertiaryType  三级类型
     * @param secondaryType 二级类型
     * @return 返回当前接入的跨端设备类型
     */
    @NonNull
    private static BoundDeviceTypeEnum getBoundDeviceType(String deviceType, @TertiaryType int tertiaryType,
                                                          int secondaryType) {
        for (BoundDeviceTypeEnum boundDeviceTypeEnum : values()) {
            // An empty tertiary list accepts any tertiary type; otherwise the device's tertiary
            // type must be in the list.
            if (TextUtils.equals(deviceType, boundDeviceTypeEnum.boundDeviceType) && (boundDeviceTypeEnum.tertiaryTypes.isEmpty() || boundDeviceTypeEnum.tertiaryTypes.contains(tertiaryType))) {
                // If the secondary type fails, the loop keeps going, so a later entry with the
                // same string and tertiary type can still match.
                if (boundDeviceTypeEnum.secondaryType == -1 || boundDeviceTypeEnum.secondaryType == secondaryType) {
                    return boundDeviceTypeEnum;
                }
            }
        }
        return UNKNOW;
    }

    /**
     * @param boundDeviceInfo 待判断的设备
     * @return BoundDeviceTypeEnum
     */
    @SuppressLint("WrongConstant")
    @NonNull
    public static BoundDeviceTypeEnum getBoundDeviceType(BoundDeviceInfo boundDeviceInfo) {
        // A null device resolves to UNKNOW instead of reaching the field lookups below.
        if (boundDeviceInfo == null) {
            return UNKNOW;
        }
        return getBoundDeviceType(boundDeviceInfo.getDeviceType(), boundDeviceInfo.getTertiaryType(),
                boundDeviceInfo.getSecondaryType());
    }

    /**
     * @param deviceType 待判断的设备的类型
     * @return 是否支持从列表中删除
     */
    public static boolean isSupportRemove(String deviceType) {
        // This table gives entries that share a type string equal flags, so matching on the first
        // entry gives the same answer as a full match would.
        return getBoundDeviceType(deviceType).supportRemove;
    }

    /**
     * 是否支持右侧显示-右箭头
     *
     * @param deviceType 待判断的设备的类型
     * @return 是否支持右侧显示-右箭头
     */
    public static boolean isSupportRightArrow(String deviceType) {
        return getBoundDeviceType(deviceType).supportGoDetail;
    }

    /**
     * 是否支持右侧显示-!
     *
     * @param deviceType 待判断的设备的类型
     * @return 是否支持右侧显示-!
     */
    public static boolean isSupportRightInfo(String deviceType) {
        return getBoundDeviceType(deviceType).supportShowPopTips;
    }

    /**
     * @return 返回当前的枚举类
     */
    @Override
    public String toString() {
        // The text leaves out secondaryType and the talkback resource.
        return "BoundDeviceTypeEnum{" +
                "boundDeviceType='" + boundDeviceType + '\'' +
                ", tertiaryTypes=" + tertiaryTypes +
                ", boundDeviceTrackType=" + boundDeviceTrackType +
                ", boundDeviceIconLevel=" + boundDeviceIconLevel +
                ", supportRemove=" + supportRemove +
                ", supportShowPopTips=" + supportShowPopTips +
                ", supportGoDetail=" + supportGoDetail +
                '}';
    }
}
