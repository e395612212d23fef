package com.vivo.obvezo.constants;

/**
 * The state of a connection session (ConnectionSession.connectionState); the values are the
 * states the session managers set and test.
 */
public @interface ConnectStateType {
}
