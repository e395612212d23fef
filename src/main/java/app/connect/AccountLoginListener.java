package app.connect;

import app.sdk.connect.payload.LoginStatus;

public interface AccountLoginListener {

    /**
     * The status is meant to be one of the LoginStatus values.
     */
    void onAccountLogin(@LoginStatus int status);

}
