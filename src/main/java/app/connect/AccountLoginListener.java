package app.connect;

import com.vivo.connect.transfer.LoginStatus;

/**
 * Callback that receives the login status code for an account login prompt.
 */
public interface AccountLoginListener {

    void onAccountLogin(@LoginStatus int status);

}
