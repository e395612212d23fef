package com.vivo.handoff.core.util;

import com.vivo.core.SystemProperties;

/**
 * One-touch pass between two phones: a phone (not a pad) on the OS 5 generation.
 */
public final class PhoneToPhoneChecker {
    private static final PhoneToPhoneChecker INSTANCE = new PhoneToPhoneChecker();

    private PhoneToPhoneChecker() {
    }

    public static PhoneToPhoneChecker getInstance() {
        return INSTANCE;
    }

    public boolean isSupported() {
        return !SystemProperties.IS_PAD && DeviceUtils.isOs5Supported();
    }
}
