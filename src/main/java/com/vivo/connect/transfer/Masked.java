package com.vivo.connect.transfer;

/**
 * Marks an int that carries a connection's data amount (the transfer flag of sendPayload,
 * switchTransferLayer and the connect options).
 */
public @interface Masked {
}
