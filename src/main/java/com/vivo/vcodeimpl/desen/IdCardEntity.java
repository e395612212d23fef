package com.vivo.vcodeimpl.desen;

/**
 * Identity card numbers (15 or 18 characters).
 */
public class IdCardEntity extends DesenEntity {
    public IdCardEntity(DesenStrategy strategy) {
        super(strategy, "(?<!\\d)(?:\\d{17}[\\dXx]|\\d{15})(?![\\dXx])", 7);
    }
}
