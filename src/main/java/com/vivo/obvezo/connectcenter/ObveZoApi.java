package com.vivo.obvezo.connectcenter;

import android.content.Context;

/**
 * The obveZo client API of the connect center (bound devices for the handoff settings); create
 * builds the implementation, which calls IObveZoService through ConnectCenterConnection.
 */
public abstract class ObveZoApi extends ApiBase implements IObveZoService {
    public static ObveZoImpl create(Context context) {
        return new ObveZoImpl(context);
    }

    public ObveZoApi(Context context) {
        super(context);
    }
}
