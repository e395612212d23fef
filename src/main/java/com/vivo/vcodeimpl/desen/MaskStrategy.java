package com.vivo.vcodeimpl.desen;

/**
 * Replaces each character with '*', so the length stays visible.
 */
public class MaskStrategy implements DesenStrategy {
    @Override
    public String desen(String sensitive) {
        StringBuilder sb = new StringBuilder(sensitive.length());
        for (int i = 0; i < sensitive.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
