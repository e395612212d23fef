package com.vivo.vcodeimpl.desen;

import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.security.CryptoUtil;

/**
 * Replaces the sensitive text with its HMAC-SHA256 (keyed by the app's package), so equal values
 * stay comparable without being readable.
 */
public class HmacSha256Strategy implements DesenStrategy {
    @Override
    public String desen(String sensitive) {
        return CryptoUtil.hmacSha256(TrackerConfigImpl.getInstance().getContext().getPackageName(), sensitive);
    }
}
