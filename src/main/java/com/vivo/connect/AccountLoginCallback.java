package com.vivo.connect;

import app.connect.AccountLoginListener;

/**
 * The account login prompt callback under its connect-SDK name: showAccountLoginPrompt takes it
 * as an AccountLoginListener.
 */
public interface AccountLoginCallback extends AccountLoginListener {
}
