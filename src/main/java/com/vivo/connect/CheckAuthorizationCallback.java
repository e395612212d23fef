package com.vivo.connect;

import app.connect.ConnectResultCallback;

/**
 * The authorization result callback under its connect-SDK name: openAuthorization takes it as a
 * ConnectResultCallback.
 */
public interface CheckAuthorizationCallback extends ConnectResultCallback {
}
