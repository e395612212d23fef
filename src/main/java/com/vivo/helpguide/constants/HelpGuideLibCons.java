/*
 * Constant holder for the Tips package name, a minimum version value and the metadata key names
 * that the guide code reads.
 */
package com.vivo.helpguide.constants;

/**
 * 帮助引导常量
 */
public final class HelpGuideLibCons {
    private HelpGuideLibCons() {
    }

    public static final int MIN_SUPPORT_NOTI_TIPS_VER = 11700;
    public static final String PKG_NAME_TIPS = "com.vivo.Tips";

    /**
     * Holds the same key string as META_MODULE_SDK_SUPPORT_GUIDE_NOTI, so both read one metadata
     * entry.
     */
    public static final String META_MODULE_SDK_SUPPORT_GUIDE_NOTI_PAD = "sdk_support_guide_noti";
    public static final String META_MODULE_SDK_SUPPORT_GUIDE_NOTI = "sdk_support_guide_noti";
    public static final String META_MODULE_ID = "tips_sdk_module_id";
    public static final String META_TIPS_SUPPORT_EX = "tips_help_guide_sdk_support_ex";
}
