package com.vivo.vcode.interf.upgrade;

/**
 * Told when an upgrade of the SDK's stored data failed.
 */
public interface IUpgradeFail {
    void onUpgradeFailed(int error);
}
