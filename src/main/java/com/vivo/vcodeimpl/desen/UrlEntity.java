/*
 * Matches http or https and everything after it up to the next whitespace.
 */
package com.vivo.vcodeimpl.desen;

/**
 * Web addresses.
 */
public class UrlEntity extends DesenEntity {
    public UrlEntity(DesenStrategy strategy) {
        super(strategy, "https?://[^\\s]+", 9);
    }
}
