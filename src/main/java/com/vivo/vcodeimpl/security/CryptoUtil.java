/*
 * Computes HMAC-SHA1 and HMAC-SHA256 digests of strings and returns them as URL-safe Base64 text.
 * hmacSha does the JCE Mac work and base64ToString does the encoding. The public digest methods
 * return the input string itself when the key or the input is empty, or when the MAC fails.
 */
package com.vivo.vcodeimpl.security;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Keep
public class CryptoUtil {
    private static final String TAG = TagUtil.getTag(CryptoUtil.class);
    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * 转成base64字符串
     */
    public static String base64ToString(byte[] arrayOfByte) {
        if (arrayOfByte == null) {
            return null;
        }
        try {
            // Flag 8 is Base64.URL_SAFE, which uses '-' and '_' in place of '+' and '/' and keeps
            // '=' padding. Because NO_WRAP is not set, the encoder adds line breaks, including a
            // trailing one, and replaceAll strips them. A 32-byte SHA-256 digest becomes 44
            // characters and a 20-byte SHA-1 digest becomes 28.
            return new String(Base64.encode(arrayOfByte, 8), DEFAULT_ENCODING).replaceAll("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] hmacSha(String key, String baseString, String cryptoType) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(baseString)) {
            try {
                // The UTF-8 bytes of the key string form the MAC key, and cryptoType names both
                // the key spec and the Mac algorithm; any exception, such as an unavailable
                // algorithm, is logged and turned into null.
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(DEFAULT_ENCODING), cryptoType);
                Mac mac = Mac.getInstance(cryptoType);
                mac.init(secretKey);
                return mac.doFinal(baseString.getBytes(DEFAULT_ENCODING));
            } catch (Exception e) {
                LogUtil.logError(TAG, cryptoType + " cipher error");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 使用hmac_sha1计算字符串摘要，失败时返回原字符串
     *
     * @param key        钥匙
     * @param baseString 要计算的字符串
     * @return String
     */
    public static String hmacSha1(String key, String baseString) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(baseString)) {
            return baseString;
        }
        byte[] bytes = hmacSha(key, baseString, "HmacSHA1");
        // A null from hmacSha makes this return the unhashed input, so the caller gets either a
        // Base64 digest or the original text.
        if (bytes == null) {
            return baseString;
        }
        return base64ToString(bytes);
    }

    /**
     * 使用hmac_sha256计算字符串摘要，失败时返回原字符串
     *
     * @param key        钥匙
     * @param baseString 要计算的字符串
     * @return String
     */
    public static String hmacSha256(String key, String baseString) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(baseString)) {
            return baseString;
        }
        byte[] bytes = hmacSha(key, baseString, "HmacSHA256");
        // Uses the same fallback as hmacSha1, with HmacSHA256 as the algorithm.
        if (bytes == null) {
            return baseString;
        }
        return base64ToString(bytes);
    }

}
