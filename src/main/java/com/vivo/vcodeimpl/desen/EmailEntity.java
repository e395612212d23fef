/*
 * Matches a local part, then '@', then a domain containing at least one dot.
 */
package com.vivo.vcodeimpl.desen;

/**
 * E-mail addresses.
 */
public class EmailEntity extends DesenEntity {
    public EmailEntity(DesenStrategy strategy) {
        super(strategy, "[\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+", 8);
    }
}
