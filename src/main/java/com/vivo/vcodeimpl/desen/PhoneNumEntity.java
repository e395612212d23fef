/*
 * Matches 11 digits starting 1 then 3-9, optionally prefixed 86 or +86, not inside longer digit
 * runs.
 */
package com.vivo.vcodeimpl.desen;

/**
 * Mobile phone numbers.
 */
public class PhoneNumEntity extends DesenEntity {
    public PhoneNumEntity(DesenStrategy strategy) {
        super(strategy, "(?<!\\d)(?:\\+?86)?1[3-9]\\d{9}(?!\\d)", 6);
    }
}
