package com.vivo.connect.transfer;

/**
 * Marks an int that carries a connection's transfer mode.
 */
public @interface TransferMode {
}
