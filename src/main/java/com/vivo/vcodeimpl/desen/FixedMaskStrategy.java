package com.vivo.vcodeimpl.desen;

/**
 * Replaces the sensitive text with the entity's name in brackets, e.g. "[phoneNum]".
 */
public class FixedMaskStrategy implements DesenStrategy {
    private final String mask;

    public FixedMaskStrategy(String name) {
        this.mask = "[" + name + "]";
    }

    @Override
    public String desen(String sensitive) {
        return mask;
    }
}
