/*
 * Keeps running counts of upload outcomes by reason, and Gson serializes each count under a short
 * key. A numeric type code passed to onIncrease picks one counter, which grows by the given
 * amount. The boolean result tells the caller whether the code was recognised.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

/*********************************************************************************
 * Keep 写在网上的字段不可以被混淆，增量计数
 *********************************************************************************/
@Keep
public class UploadFailureInfo implements IIncrementation {

    /**
     * 未上传计数，写在网上的字段不可以被混淆，
     */
    @SerializedName("n")
    private long mNotUploaded;

    /**
     * 网络出错计数，写在网上的字段不可以被混淆，
     */
    @SerializedName("ne")
    private long mNetErr;

    /**
     * 不满足上传网络要求计数，写在网上的字段不可以被混淆，
     */
    @SerializedName("nnm")
    private long mNetNotMatch;

    /**
     * 认证失败，写在网上的字段不可以被混淆，
     */
    @SerializedName("af")
    private long mAuthenticationFail;

    /**
     * 超过上传频率计数，写在网上的字段不可以被混淆，
     */
    @SerializedName("rl")
    private long mRateLimit;

    /**
     * 其他失败原因计数，写在网上的字段不可以被混淆，
     */
    @SerializedName("u")
    private long mOthers;

    /**
     * 压缩失败计数，写在网上的字段不可以被混淆，
     */
    @SerializedName("cm")
    private long mCompress;

    /**
     * 加密出错计数，写在网上的字段不可以被混淆，
     */
    @SerializedName("ct")
    private long mCrypto;

    /**
     * 参数非法出错计数，写在网上的字段不可以被混淆，
     */
    @SerializedName("pi")
    private long mParamsIllegal;


    @Override
    public boolean onIncrease(int type, long value) {
        // Codes 0 through 8 each map to exactly one counter. For example, onIncrease(3, 2) adds 2
        // to the authentication-failure count and returns true. The value is added as given, so a
        // negative amount lowers a count.
        switch (type) {
            case 0 :
                mNotUploaded += value;
                break;
            case 1 :
                mNetErr += value;
                break;
            case 2 :
                mNetNotMatch += value;
                break;
            case 3 :
                mAuthenticationFail += value;
                break;
            case 4 :
                mRateLimit += value;
                break;
            case 5 :
                mOthers += value;
                break;
            case 6 :
                mCompress += value;
                break;
            case 7 :
                mCrypto += value;
                break;
            case 8 :
                mParamsIllegal += value;
                break;
            // Any other code, including negative ones, changes nothing and returns false.
            default :
                return false;
        }

        return true;
    }

}
