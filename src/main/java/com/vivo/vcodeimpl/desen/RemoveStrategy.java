package com.vivo.vcodeimpl.desen;

/**
 * Drops the sensitive text.
 */
public class RemoveStrategy implements DesenStrategy {
    @Override
    public String desen(String sensitive) {
        return "";
    }
}
