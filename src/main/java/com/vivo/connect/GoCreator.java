package com.vivo.connect;

/**
 * Marks an int that carries the connect options' group-owner (GO) creator.
 */
public @interface GoCreator {
}
