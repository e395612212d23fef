/*
 * Parses the business JSON an app reports into a BusinessInfo and passes its connection list, with
 * the device id and package name, to the listener set through setConnectionListener. Reports that
 * are empty, fail to parse, carry no connection list, or arrive before any listener is set are
 * dropped without calling anyone.
 */
package com.vivo.handoff.core.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.easy.logger.EasyLog;
import com.vivo.obvezo.connectcenter.ICallbackResult;
import com.vivo.obvezo.connectcenter.json.BusinessInfo;

import java.util.List;

/**
 * Reads the business info an app reports for a device (JSON of BusinessInfo) and hands the
 * connections it lists to the listener (the ConnDeviceManager). The caller answers the app.
 */
public class BusinessInfoProcessor {
    private static final String TAG = "BusinessInfoProcessor";

    public interface ConnectionListener {
        void onConnectionsReported(String deviceId, String pkgName, List<BusinessInfo.Connection> connections);
    }

    private final Gson mGson = new Gson();
    /**
     * Volatile so that a listener set on one thread is seen by process running on another.
     */
    private volatile ConnectionListener mConnectionListener;

    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void process(String deviceId, String businessJson, String pkgName, ICallbackResult callback) {
        // A null or empty report stops here, before parsing, and nothing is logged.
        if (TextUtils.isEmpty(businessJson)) {
            return;
        }
        BusinessInfo info;
        try {
            info = mGson.fromJson(businessJson, BusinessInfo.class);
        } catch (JsonSyntaxException e) {
            EasyLog.e(TAG, "process: bad business json from " + pkgName, e);
            return;
        }
        // The listener is read once into a local, so a concurrent setConnectionListener(null)
        // between the check and the call cannot cause a null call.
        ConnectionListener listener = mConnectionListener;
        // fromJson gives null for the JSON literal null, so info is checked before its list is
        // read.
        if (info != null && info.getConnectionList() != null && listener != null) {
            listener.onConnectionsReported(deviceId, pkgName, info.getConnectionList());
        }
    }
}
