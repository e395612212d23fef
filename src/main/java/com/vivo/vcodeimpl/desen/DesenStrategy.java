package com.vivo.vcodeimpl.desen;

/**
 * How a sensitive piece of text is replaced.
 */
public interface DesenStrategy {
    String desen(String sensitive);
}
