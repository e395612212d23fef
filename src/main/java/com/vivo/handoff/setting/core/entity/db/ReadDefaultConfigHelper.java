/*
 * Reads the bundled default handoff configuration, an XML file, with a pull parser and turns it
 * into HandOffSetting and HandOffAppSet lists. Only elements that follow a device tag whose
 * deviceType matches the current device (pad or phone) are kept. Each group tag becomes the
 * current group, and the item and handoff tags after it take its group id. checkXmlVersion
 * separately scans a stream for the version on setting_info. Attribute text goes through matchLong
 * and matchBoolean, so malformed numbers and flags fall back to defaults instead of failing.
 */
package com.vivo.handoff.setting.core.entity.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import device.props.SystemProps;
import app.log.LogHelper;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffConfiguration;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandOffSettingInfo;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用来读取默认配置。
 */

public final class ReadDefaultConfigHelper {
    private static final String CHAR_CODE = "UTF-8";
    private static final String CONFIG_FILE_NAME = "default_setting_config.xml";

    private static final String NAME_DEVICE = "device";
    private static final String NAME_GROUP = "group";
    private static final String NAME_ITEM = "item";
    private static final String NAME_HAND_OFF = "handoff";
    private static final String NAME_SETTING_INFO = "setting_info";

    private static final String ATTRIBUTE_APP_ID = "app_id";
    private static final String ATTRIBUTE_APP_PACKAGE = "app_package";
    private static final String ATTRIBUTE_DEVICE_TYPE = "deviceType";
    private static final String ATTRIBUTE_DEVICE_VALUE_PAD = "pad";
    private static final String ATTRIBUTE_DEVICE_VALUE_PHONE = "phone";
    private static final String ATTRIBUTE_ENABLE = "enable";
    private static final String ATTRIBUTE_ENABLE_VALUE_TRUE = "true";
    private static final String ATTRIBUTE_ENABLE_VALUE_FALSE = "false";
    private static final String ATTRIBUTE_GROUP_ID = "groupid";
    private static final String ATTRIBUTE_ICON = "icon";
    private static final String ATTRIBUTE_KEY = "key";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_ORDER = "order";
    private static final String ATTRIBUTE_VERSION = "ver";
    private static final String ATTRIBUTE_SUB_NAME = "subname";

    private static final String TAG = "ReadDefaultConfigHelper";
    /**
     * Also the fallback for every malformed number in matchLong, so a bad order, group id or
     * version all become -1.
     */
    private static final int INVALID_VERSION_VALUE = -1;

    private ReadDefaultConfigHelper() {
    }

    /**
     * 返回配置中的版本号，读取失败时返回-1。
     *
     * @param is in.
     * @return 版本号，默认-1.
     */
    public static int checkXmlVersion(InputStream is) {
        if (is == null) {
            return INVALID_VERSION_VALUE;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, CHAR_CODE);
            int eventType = parser.getEventType();

            // Returns the first non-empty ver attribute of a setting_info tag as an int; a missing
            // or non-numeric ver throws inside the try and ends as -1, as does reaching the end
            // with no such tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (NAME_SETTING_INFO.equals(parser.getName())) {
                            String version = parser.getAttributeValue(null, ATTRIBUTE_VERSION);
                            if (!version.isEmpty()) {
                                return Integer.parseInt(version);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // The stream is closed here on failure; on the success path it is left open for the
            // caller.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                LogHelper.debug(TAG, "checkXMLVersion is close Exception", e);
            }
            LogHelper.debug(TAG, "checkXMLVersion Exception", e);
        }

        return INVALID_VERSION_VALUE;
    }

    /**
     * Accepts only the exact words true or false after lowercasing, since matches needs the whole
     * string to fit; for example, TRUE gives true, False gives false, and yes or null gives
     * defaultValue.
     */
    private static boolean matchBoolean(String data, boolean defaultValue) {
        if (data != null) {
            String regex = "^true|false$";
            data = data.toLowerCase();
            if (data.matches(regex)) {
                return ATTRIBUTE_ENABLE_VALUE_TRUE.equals(data.toLowerCase());
            }
        }
        return defaultValue;
    }

    private static long matchLong(String data) {
        return matchLong(data, INVALID_VERSION_VALUE);
    }

    /**
     * Accepts only strings made entirely of ASCII digits, because the regex demands exactly
     * data.length() digits. Example: "12" gives 12, while "-3" or "1a" gives defaultValue; a digit
     * string too long for a long makes parseLong throw.
     */
    private static long matchLong(String data, int defaultValue) {
        if (data != null && !data.isEmpty()) {
            String regex = "^[0-9]{" + data.length() + "}$";
            if (data.matches(regex)) {
                return Long.parseLong(data);
            }
        }
        return defaultValue;
    }

    /**
     * Builds a configuration from the stream and closes it in finally; parser errors propagate to
     * the caller.
     */
    @NonNull
    private static HandOffConfiguration parse(Context context, InputStream is) throws Exception {
        HandOffConfiguration configuration = new HandOffConfiguration();
        List<List<? extends HandoffBaseSet>> baseSets = new ArrayList<>();

        // A null stream gives a configuration with no lists at all, which
        // HandOffDatabaseCacheHelper treats as having no defaults.
        if (is == null) {
            return configuration;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, CHAR_CODE);
            int eventType = parser.getEventType();
            // Holds the last group seen and stays set across device sections; item and handoff
            // tags before any group are dropped, because their parsers return null without one.
            HandOffSetting localGroup = null;
            // Stays false until the first device tag, so anything before it is skipped; each
            // device tag sets it for everything up to the next device tag.
            boolean isCurrentDeviceData = false;
            List<HandOffSetting> currentGroupLists = new ArrayList<>();
            List<HandOffAppSet> currentChildLists = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (NAME_DEVICE.equals(parser.getName())) {
                            isCurrentDeviceData = parseDevice(parser);
                        }
                        // The check runs after the device tag itself is handled, so a non-matching
                        // device tag turns off every tag that follows, setting_info included.
                        if (!isCurrentDeviceData) {
                            break;
                        }
                        if (NAME_GROUP.equals(parser.getName())) {
                            localGroup = parseHandOffGroup(parser);
                            if (localGroup != null) {
                                // Groups and items share this list in document order, so entry 0
                                // of the result holds both levels.
                                currentGroupLists.add(localGroup);
                            }
                        } else if (NAME_HAND_OFF.equals(parser.getName())) {
                            HandOffAppSet item = parseHandOffApp(parser, localGroup);
                            if (item != null) {
                                currentChildLists.add(item);
                            }
                        } else if (NAME_ITEM.equals(parser.getName())) {
                            HandOffSetting localItem = parseHandOffItem(parser, localGroup);
                            if (localItem != null) {
                                currentGroupLists.add(localItem);
                            }
                        } else if (NAME_SETTING_INFO.equals(parser.getName())) {
                            HandOffSettingInfo handOffSettingInfo = parseHandOffSettingInfo(parser);
                            configuration.setHandOffSettingInfo(handOffSettingInfo);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (NAME_SETTING_INFO.equals(parser.getName()) && parser.getAttributeCount() > 0) {
                            HandOffSettingInfo handOffSettingInfo = parseHandOffSettingInfo(parser);
                            configuration.setHandOffSettingInfo(handOffSettingInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // The order matters because callers cast entry 0 to HandOffSetting and entry 1 to
            // HandOffAppSet; both lists are added even when empty.
            baseSets.add(currentGroupLists);
            baseSets.add(currentChildLists);
            configuration.getHandoffBaseSets().addAll(baseSets);
        } finally {
            is.close();
        }
        return configuration;
    }

    /**
     * Compares deviceType with pad or phone, chosen by SystemProps.isPad; a missing attribute
     * never matches.
     */
    private static boolean parseDevice(XmlPullParser parser) {
        if (parser == null) {
            return false;
        }
        String deviceType = parser.getAttributeValue(null, ATTRIBUTE_DEVICE_TYPE);
        String currentDeviceType = SystemProps.isPad ? ATTRIBUTE_DEVICE_VALUE_PAD :
                ATTRIBUTE_DEVICE_VALUE_PHONE;
        return TextUtils.equals(currentDeviceType, deviceType);
    }

    /**
     * Builds an app entry that takes the current group's id; enable defaults to true, and a
     * missing or bad order becomes -1. The app's own id is never set, so it stays -1.
     */
    @Nullable
    private static HandOffAppSet parseHandOffApp(XmlPullParser parser, HandOffSetting localGroup) {
        if (parser == null || localGroup == null) {
            return null;
        }
        HandOffAppSet item = new HandOffAppSet();
        item.setAppId(parser.getAttributeValue(null, ATTRIBUTE_APP_ID));
        item.setAppPackage(parser.getAttributeValue(null, ATTRIBUTE_APP_PACKAGE));
        item.setEnable(matchBoolean(parser.getAttributeValue(null, ATTRIBUTE_ENABLE), true));
        item.setGroupId(localGroup.getGroupId());
        item.setOrder(matchLong(parser.getAttributeValue(null, ATTRIBUTE_ORDER)));
        item.setLevel(HandoffBaseSet.LEVEL_ITEM);
        return item;
    }

    /**
     * The name and subname attributes are kept as title and subtitle resource names, and an empty
     * one leaves the getter's empty string. A group id or order that is absent or not plain digits
     * becomes -1.
     */
    @Nullable
    private static HandOffSetting parseHandOffGroup(XmlPullParser parser) {
        if (parser == null) {
            return null;
        }
        HandOffSetting localGroup = new HandOffSetting();
        localGroup.setKey(parser.getAttributeValue(null, ATTRIBUTE_KEY));
        localGroup.setOrder(matchLong(parser.getAttributeValue(null, ATTRIBUTE_ORDER)));
        localGroup.setGroupId(matchLong(parser.getAttributeValue(null, ATTRIBUTE_GROUP_ID)));
        localGroup.setLevel(HandoffBaseSet.LEVEL_GROUP);
        String drawableName =
                parser.getAttributeValue(null, ATTRIBUTE_NAME);
        if (!TextUtils.isEmpty(drawableName)) {
            localGroup.setTitleResName(drawableName);
        }
        String subDrawableName =
                parser.getAttributeValue(null, ATTRIBUTE_SUB_NAME);
        if (!TextUtils.isEmpty(subDrawableName)) {
            localGroup.setSubTitleResName(subDrawableName);
        }
        return localGroup;
    }

    /**
     * Items are HandOffSetting entries with level 2 and the current group's id; they carry an icon
     * name but no subtitle.
     */
    @Nullable
    private static HandOffSetting parseHandOffItem(XmlPullParser parser, HandOffSetting localGroup) {
        if (localGroup == null || parser == null) {
            return null;
        }
        HandOffSetting localItem = new HandOffSetting();
        localItem.setGroupId(localGroup.getGroupId());
        localItem.setKey(parser.getAttributeValue(null, ATTRIBUTE_KEY));
        String iconDrawable = parser.getAttributeValue(null, ATTRIBUTE_ICON);
        if (!TextUtils.isEmpty(iconDrawable)) {
            localItem.setIconDrawableName(iconDrawable);
        }
        String titleDrawable = parser.getAttributeValue(null, ATTRIBUTE_NAME);
        if (!TextUtils.isEmpty(titleDrawable)) {
            localItem.setTitleResName(titleDrawable);
        }
        localItem.setLevel(HandoffBaseSet.LEVEL_ITEM);
        localItem.setOrder(matchLong(parser.getAttributeValue(null, ATTRIBUTE_ORDER)));
        localItem.setEnable(matchBoolean(parser.getAttributeValue(null, ATTRIBUTE_ENABLE), true));
        return localItem;
    }

    /**
     * Reads only the ver attribute; a missing or malformed one gives version -1.
     */
    @Nullable
    private static HandOffSettingInfo parseHandOffSettingInfo(XmlPullParser parser) {
        if (parser == null) {
            return null;
        }
        HandOffSettingInfo handOffSettingInfo = new HandOffSettingInfo();
        handOffSettingInfo.setVersion(matchLong(parser.getAttributeValue(null, ATTRIBUTE_VERSION)));
        return handOffSettingInfo;
    }


    /**
     * 从assets读取默认配置
     *
     * @param context 上下文
     * @throws Exception 异常
     */
    @NonNull
    public static HandOffConfiguration readDefaultHandOffSetting(Context context) throws Exception {
        // Opens the asset default_setting_config.xml; a missing asset makes open throw to the
        // caller, while parse closes the stream.
        if (context == null) {
            return new HandOffConfiguration();
        }
        InputStream is = context.getResources().getAssets().open(CONFIG_FILE_NAME);
        return parse(context, is);
    }

    /**
     * 从文件中加载配置。
     *
     * @param context 上下文
     * @param filePath 文件路径
     * @return 配置
     * @throws Exception 异常
     */
    @NonNull
    public static List<List<? extends HandoffBaseSet>> readDefaultHandOffSetting(Context context,
                                                                                 String filePath) throws Exception {
        // Reads the same format from a file path and returns only the two lists, without the
        // version info; a null context gives an empty list without touching the file.
        if (context == null) {
            return new ArrayList<>();
        }
        InputStream is = new FileInputStream(filePath);
        return parse(context, is).getHandoffBaseSets();
    }
}
