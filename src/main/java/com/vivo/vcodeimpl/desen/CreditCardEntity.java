package com.vivo.vcodeimpl.desen;

/**
 * Bank card numbers (16 to 19 digits, optionally grouped by four).
 */
public class CreditCardEntity extends DesenEntity {
    public CreditCardEntity(DesenStrategy strategy) {
        super(strategy, "(?<!\\d)\\d{4}(?:[ -]?\\d{4}){2}[ -]?\\d{4,7}(?!\\d)", 5);
    }
}
