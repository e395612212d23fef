package com.vivo.connbase.nfc;

import com.vivo.connbase.connect.ConnectOptions;

public interface ConnectionListener {
    void onConnectionChanged(ConnectOptions options);
}
