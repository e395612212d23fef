package com.vivo.connect.transfer;

/**
 * Marks an int that carries an account login status.
 */
public @interface LoginStatus {
}
