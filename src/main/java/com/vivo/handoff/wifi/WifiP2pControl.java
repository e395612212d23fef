/*
 * Shares Wi-Fi P2P links among apps. For each service it records which app ids are waiting for a
 * link and which are connected, and it relays the device layer's connect, failure and disconnect
 * events to each app's listener. The constructor registers the instance with
 * ConnectBaseDeviceManager, which then calls onConnected, onConnectedFailed and onDisconnected.
 * connectWifiP2p either reports an already-linked device at once or queues the app; the device
 * callbacks then move, notify or drop the whole list for that service. Listeners are found by the
 * appId_service key, so an app gets callbacks only after addListener.
 */
package com.vivo.handoff.wifi;

import android.os.RemoteException;

import com.vivo.handoff.IWifiP2PListener;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用来处理 WiFi P2P 的合并处理操作。
 */
@Deprecated
public class WifiP2pControl implements IWiFip2pConnect.ConnectWiFip2pCallBack {

    // service -> appIds
    private ConcurrentHashMap<String, List<String>> appWifiP2PConnectedMap = null;

    // service -> appIds
    private ConcurrentHashMap<String, List<String>> appWifiP2PConnectingMap = null;

    // appId + _ + service -> callback
    private ConcurrentHashMap<String, IWifiP2PListener> appWifiP2PListenerMap = null;

    /**
     * The maps are created before registering, so a callback that arrives right after registration
     * finds them ready.
     */
    public WifiP2pControl() {
        appWifiP2PConnectedMap = new ConcurrentHashMap<>();
        appWifiP2PConnectingMap = new ConcurrentHashMap<>();
        appWifiP2PListenerMap = new ConcurrentHashMap<>();

        ConnectBaseDeviceManager.getInstance().addWiFip2pConnectCallBack(this);
    }

    /**
     * Returns true only when appId was not yet listed for the service, so repeated connect calls
     * notify just once. New lists are CopyOnWriteArrayList, which lets the update methods iterate
     * them while apps are added or removed.
     */
    private synchronized boolean addWifiP2PInfo(ConcurrentHashMap<String, List<String>> map, String appId,
            String service) {
        if (map.containsKey(service)) {
            List<String> list = map.get(service);
            if (!list.contains(appId)) {
                list.add(appId);
                return true;
            } else {
                return false;
            }
        } else {
            List<String> list = new CopyOnWriteArrayList<String>();
            list.add(appId);
            map.put(service, list);
            return true;
        }
    }

    /**
     * Returns null when no listener is registered for the pair. Callers then skip the notification
     * but still track the app.
     */
    private IWifiP2PListener getListener(String appId, String service) {
        if (appWifiP2PListenerMap.size() > 0) {
            String key = Utils.getKey(appId, service);
            if (appWifiP2PListenerMap.containsKey(key)) {
                return appWifiP2PListenerMap.get(key);
            }
        }
        return null;
    }

    /**
     * Drops the service entry when its last app leaves. Returns false if the app was not listed,
     * which disconnectWifiP2p uses to decide whether to notify.
     */
    private synchronized boolean removeWifiP2PInfo(ConcurrentHashMap<String, List<String>> map, String appId,
            String service) {
        if (map.containsKey(service)) {
            List<String> list = map.get(service);
            if (list.contains(appId)) {
                list.remove(appId);

                if (list.size() <= 0) {
                    map.remove(service);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Gives every waiting app the error code, then clears the whole waiting list for the service.
     * Connected apps are untouched.
     */
    private void updateConnectFailInfo(String service, int pErrorCode) {
        if (appWifiP2PConnectingMap.size() > 0) {
            if (appWifiP2PConnectingMap.containsKey(service)) {
                List<String> list = appWifiP2PConnectingMap.get(service);

                for (String appId : list) {
                    IWifiP2PListener callBack = getListener(appId, service);
                    if (callBack != null) {
                        try {
                            callBack.onConnectedFailed(service, pErrorCode);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                appWifiP2PConnectingMap.remove(service);
            }
        }
    }

    /**
     * Notifies each waiting app and moves all of them to the connected map, including apps without
     * a listener, then clears the waiting list. put replaces any list already stored for the
     * service, so the connected set becomes exactly the apps that were waiting.
     */
    private void updateConnectedInfo(String service) {
        if (appWifiP2PConnectingMap.size() > 0) {
            List<String> list = appWifiP2PConnectingMap.get(service);
            if (list == null) {
                return;
            }
            if (list.size() <= 0) {
                appWifiP2PConnectingMap.remove(service);
                return;
            } else {
                List<String> connectedList = new CopyOnWriteArrayList<String>();
                for (String appId : list) {
                    IWifiP2PListener callBack = getListener(appId, service);
                    if (callBack != null) {
                        try {
                            callBack.onConnected(service);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    connectedList.add(appId);
                }
                appWifiP2PConnectedMap.put(service, connectedList);
            }

            appWifiP2PConnectingMap.remove(service);
        }
    }

    /**
     * Waiting apps are dropped without a callback. Only connected apps receive onDisconnected, and
     * then the service entry is removed.
     */
    private void updateDisconnectInfo(String service) {
        if (appWifiP2PConnectingMap.size() > 0) {
            if (appWifiP2PConnectingMap.containsKey(service)) {
                appWifiP2PConnectingMap.remove(service);
            }
        }

        if (appWifiP2PConnectedMap.size() > 0) {
            List<String> list = appWifiP2PConnectedMap.get(service);
            if (list == null) {
                return;
            }
            if (list.size() <= 0) {
                appWifiP2PConnectedMap.remove(service);
                return;
            } else {
                for (String appId : list) {
                    IWifiP2PListener callBack = getListener(appId, service);
                    if (callBack != null) {
                        try {
                            callBack.onDisconnected(service);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            appWifiP2PConnectedMap.remove(service);
        }
    }

    public void addListener(String appId, String service, IWifiP2PListener listener) {
        String key = Utils.getKey(appId, service);
        // The first listener for a key is kept. A later one is ignored until removeListener clears
        // the key.
        if (listener != null && !appWifiP2PListenerMap.containsKey(key)) {
            appWifiP2PListenerMap.put(key, listener);
        }
    }

    /**
     * Always returns 0. If the device for the service already reports a link, the app joins the
     * connected list and is told at once, once per app. Otherwise it waits in the connecting map
     * for onConnected or onConnectedFailed.
     */
    public int connectWifiP2p(String appId, String service) {
        IWifiP2PListener callBack = null;
        ConnectBaseDeviceControl disController =
                ConnectBaseDeviceManager.getInstance().getConnectedWiFip2pDevice(service);
        if (disController != null) {
            if (disController.isWiFip2pConnected()) {
                if (addWifiP2PInfo(appWifiP2PConnectedMap, appId, service)) {
                    callBack = getListener(appId, service);
                    if (callBack != null) {
                        try {
                            callBack.onConnected(service);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                addWifiP2PInfo(appWifiP2PConnectingMap, appId, service);
            }
        } else {
            addWifiP2PInfo(appWifiP2PConnectingMap, appId, service);
        }

        return 0;
    }

    /**
     * Always returns 0. Removes the app from both maps, and onDisconnected goes to its listener
     * only if it was in the connected list, so an app still waiting gets no callback. This method
     * makes no call to the device layer.
     */
    public int disconnectWifiP2p(String appId, String service) {
        IWifiP2PListener callBack = null;
        removeWifiP2PInfo(appWifiP2PConnectingMap, appId, service);
        if (removeWifiP2PInfo(appWifiP2PConnectedMap, appId, service)) {
            callBack = getListener(appId, service);
            if (callBack != null) {
                try {
                    callBack.onDisconnected(service);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        appWifiP2PConnectedMap.size();

        return 0;
    }

    public void removeListener(String appId, String service) {
        String key = Utils.getKey(appId, service);
        if (appWifiP2PListenerMap.containsKey(key)) {
            appWifiP2PListenerMap.remove(key);
        }
    }

    @Override
    public void onConnected(String service, String thisIp) {
        updateConnectedInfo(service);

    }

    @Override
    public void onConnectedFailed(String service, int errorCode) {
        updateConnectFailInfo(service, errorCode);
    }

    @Override
    public void onDisconnected(String service) {
        updateDisconnectInfo(service);
    }
}
