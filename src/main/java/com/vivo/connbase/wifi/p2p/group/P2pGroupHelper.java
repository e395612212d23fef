package com.vivo.connbase.wifi.p2p.group;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import app.obvezo.ConnLog;

import java.lang.reflect.Method;

/**
 * Framework calls for P2P groups that the public API lacks: the group extension (a
 * WifiP2pManager method taking a whole WifiP2pGroup, where the framework has one), the P2P
 * channels and the persistent groups.
 */
public final class P2pGroupHelper {
    private static final String TAG = "P2pGroupHelper";

    private P2pGroupHelper() {
    }

    private static Method findExtMethod() {
        for (Method method : WifiP2pManager.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 3 && types[0] == WifiP2pManager.Channel.class
                    && types[1] == WifiP2pGroup.class && types[2] == WifiP2pManager.ActionListener.class) {
                return method;
            }
        }
        return null;
    }

    public static boolean isExtSupported() {
        return findExtMethod() != null;
    }

    /** Creates or joins the group through the extension; without one the listener gets ERROR. */
    public static void applyGroup(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiP2pGroup group,
            WifiP2pManager.ActionListener listener) {
        Method method = findExtMethod();
        try {
            if (method == null) {
                throw new NoSuchMethodException("no group extension");
            }
            method.invoke(manager, channel, group, listener);
        } catch (ReflectiveOperationException | RuntimeException e) {
            ConnLog.error(TAG, "applyGroup failed: " + e);
            listener.onFailure(WifiP2pManager.ERROR);
        }
    }

    /** Sets the operating channel (0: let the framework choose); false when the request could not be made. */
    public static boolean setChannel(WifiP2pManager manager, WifiP2pManager.Channel channel, int operatingChannel,
            WifiP2pManager.ActionListener listener) {
        try {
            manager.setWifiP2pChannels(channel, 0, operatingChannel, listener);
            return true;
        } catch (RuntimeException e) {
            ConnLog.error(TAG, "setChannel failed: " + e);
            return false;
        }
    }

    /** Deletes the remembered (persistent) groups, so a new group starts clean. */
    public static void cleanUp(WifiP2pManager manager, WifiP2pManager.Channel channel) {
        try {
            manager.requestPersistentGroupInfo(channel, groups -> {
                for (WifiP2pGroup g : groups.getGroupList()) {
                    manager.deletePersistentGroup(channel, g.getNetworkId(), null);
                }
            });
        } catch (RuntimeException e) {
            ConnLog.error(TAG, "cleanUp failed: " + e);
        }
    }
}
