/*
 * Keeps running counts of upgrade outcomes by reason, and Gson serializes each count under a short
 * key. Callers pass a numeric type code and an amount to onIncrease from IIncrementation. The
 * matching counter grows by that amount, and the method returns whether the code was recognised.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

/******************************************************************************
 * Keep 写在网上的字段不可以被混淆，增量计数
 *****************************************************************************/
@Keep
public class UpgradeFailureInfo implements IIncrementation {

    /**
     * 写在网上的字段不可以被混淆，升级成功计数
     */
    @SerializedName("s")
    private long mSuccess;

    /**
     * 写在网上的字段不可以被混淆，升级磁盘空间不足导致失败计数
     */
    @SerializedName("n")
    private long mNoLeftSpace;

    /**
     * 写在网上的字段不可以被混淆，升级获取锁失败计数
     */
    @SerializedName("g")
    private long mGetLockFail;

    /**
     * 写在网上的字段不可以被混淆，升级消息错误失败计数
     */
    @SerializedName("um")
    private long mUpgradeMsgErr;

    /**
     * 写在网上的字段不可以被混淆，检查升级失败计数
     */
    @SerializedName("cf")
    private long mCheckUpgradeFail;

    /**
     * 写在网上的字段不可以被混淆，升级下载取消计数
     */
    @SerializedName("dc")
    private long mDownloadCancel;

    /**
     * 写在网上的字段不可以被混淆，升级下载失败计数
     */
    @SerializedName("df")
    private long mDownloadFail;

    /**
     * 写在网上的字段不可以被混淆，升级文件校验失败计数
     */
    @SerializedName("v")
    private long mVerifyFail;


    @Override
    public boolean onIncrease(int type, long value) {
        // The mapped codes are not contiguous: only 0, 2, 4, 5, 7, 8, 9 and 11 hit a counter, so
        // 1, 3, 6, 10 and any other code go to default. For example, onIncrease(8, 3) adds 3 to
        // the download-failure count and returns true.
        switch (type) {
            case 0 :
                mSuccess += value;
                break;
            case 2 :
                mNoLeftSpace += value;
                break;
            case 11 :
                mGetLockFail += value;
                break;
            case 4 :
                mUpgradeMsgErr += value;
                break;
            case 5 :
                mCheckUpgradeFail += value;
                break;
            case 7 :
                mDownloadCancel += value;
                break;
            case 8 :
                mDownloadFail += value;
                break;
            case 9 :
                mVerifyFail += value;
                break;
            // An unknown code leaves every counter as it was and returns false, so the caller can
            // tell the event was not counted.
            default:
                return false;

        }

        return true;
    }

}
