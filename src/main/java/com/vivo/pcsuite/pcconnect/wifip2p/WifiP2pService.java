/*
 * Runs the Wi-Fi and Wi-Fi Direct steps requested through IWifiP2p and reports each outcome to
 * every registered observer. Each binder method only posts its work to a main-looper Handler.
 * Broadcasts, WifiP2pManager listeners and the connect timeout run on that same looper too, so the
 * flags waitingWifi, connecting and connected and the channel are touched from one thread only. A
 * client is expected to call open, then initP2P, then connectGroupOwner; createGroupForClient
 * makes its own channel. Connection broadcasts and requestConnectionInfo can both deliver the same
 * formed group, and onConnectionInfo reports it only once.
 */
package com.vivo.pcsuite.pcconnect.wifip2p;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.MacAddress;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.pcsuite.pcconnect.wifip2p.util.WifiP2pUtils;

import app.obvezo.ConnLog;

/**
 * The Wi-Fi side of the PC link, bound by ShareLinkService: switches Wi-Fi on (open), joins the
 * PC's Wi-Fi Direct group as a client (initP2P, connectGroupOwner) or makes this phone the group
 * owner (createGroupForClient), and leaves the group again (close). Results go to the registered
 * WifiP2pObservers.
 */
public class WifiP2pService extends Service {
    private static final String TAG = "pcsuite_WifiP2pService";
    /**
     * 30 * 1000 = 30000 ms, the wait between a connect request and onConnectTimeout.
     */
    static final long CONNECT_TIMEOUT_MS = 30 * 1000;

    /**
     * RemoteCallbackList drops an observer on its own when that observer's process dies.
     */
    private final RemoteCallbackList<WifiP2pObserver> observers = new RemoteCallbackList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WifiManager wifiManager;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel channel;
    /**
     * True only between asking WifiManager to turn Wi-Fi on and the enabled broadcast, so an
     * enabled broadcast at any other time produces no callback.
     */
    private boolean waitingWifi;
    /**
     * True from a connect request until the group forms, the request fails, the timeout fires or
     * close runs. connectTimeout reports only while this is set.
     */
    private boolean connecting;
    /**
     * Set by the first formed-group report and cleared by a disconnect or close, so onConnected
     * and onDisconnected each fire once per connection.
     */
    private boolean connected;

    private interface Call {
        void on(WifiP2pObserver observer) throws RemoteException;
    }

    private void notifyObservers(Call call) {
        // beginBroadcast fixes the list for this pass and must be paired with finishBroadcast,
        // hence the finally. Since every caller runs on the main looper, no two passes overlap.
        int count = observers.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    // A failing observer is logged and skipped, so the remaining observers still
                    // get the call.
                    call.on(observers.getBroadcastItem(i));
                } catch (RemoteException e) {
                    ConnLog.warn(TAG, "observer call failed", e);
                }
            }
        } finally {
            observers.finishBroadcast();
        }
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // A connection that formed or failed has already cleared connecting, so a late run
            // stays silent.
            if (connecting) {
                ConnLog.warn(TAG, "connect timeout");
                connecting = false;
                notifyObservers(WifiP2pObserver::onConnectTimeout);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // Only a switch-on requested by open produces onWifiEnabled, and only once,
                // because the flag is cleared here.
                if (state == WifiManager.WIFI_STATE_ENABLED && waitingWifi) {
                    waitingWifi = false;
                    notifyObservers(WifiP2pObserver::onWifiEnabled);
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                // A connected network hands off to onConnectionInfo, which ignores it unless the
                // group is formed and not already reported.
                if (networkInfo != null && networkInfo.isConnected()) {
                    onConnectionInfo(p2pInfo);
                } else if (connected) {
                    connected = false;
                    notifyObservers(WifiP2pObserver::onDisconnected);
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                if (device != null && !TextUtils.isEmpty(device.deviceAddress)) {
                    notifyObservers(o -> o.onDeviceChanged(device.deviceAddress));
                }
            }
        }
    };

    private void onConnectionInfo(WifiP2pInfo info) {
        // Skips null info, a group not yet formed, or a group already reported by the other
        // delivery path.
        if (info == null || !info.groupFormed || connected) {
            return;
        }
        connected = true;
        connecting = false;
        // Cancels the pending 30-second timeout so it cannot report a connection that did form.
        handler.removeCallbacks(connectTimeout);
        final boolean isOwner = info.isGroupOwner;
        // The owner address is taken here, while info is in hand. A client reports this address;
        // an owner reports its own instead.
        final String address = info.groupOwnerAddress != null ? info.groupOwnerAddress.getHostAddress() : null;
        ConnLog.info(TAG, "connected, isOwner=" + isOwner);
        // As owner, getAddress prefers a p2p* interface, so the observer gets this phone's Wi-Fi
        // Direct address, falling back to wlan* or the joined network's address.
        notifyObservers(o -> o.onConnected(isOwner ? WifiP2pAddressUtil.getAddress(this) : address, isOwner));
    }

    private final IWifiP2p.Stub binder = new IWifiP2p.Stub() {
        @Override
        public void registerWifiP2pObserver(WifiP2pObserver observer) {
            observers.register(observer);
        }

        @Override
        public void open() {
            // Runs on the main looper like all other requests, so the Wi-Fi check and waitingWifi
            // stay in order with the state broadcast.
            handler.post(() -> {
                if (WifiP2pAddressUtil.isEnabled(wifiManager)) {
                    notifyObservers(WifiP2pObserver::onWifiEnabled);
                    return;
                }
                notifyObservers(WifiP2pObserver::onOpenWifi);
                // Set before the request. The enabled broadcast is handled later on this same
                // thread and finds it set.
                waitingWifi = true;
                // A missing manager or a refused request clears the wait at once and reports
                // onOpenFailed instead of waiting for a broadcast that will not come.
                if (wifiManager == null || !wifiManager.setWifiEnabled(true)) {
                    waitingWifi = false;
                    notifyObservers(WifiP2pObserver::onOpenFailed);
                }
            });
        }

        @Override
        public void initP2P() {
            handler.post(() -> {
                // Creates the channel only once; later calls reuse it, and close keeps it.
                if (channel == null && p2pManager != null) {
                    channel = p2pManager.initialize(WifiP2pService.this, Looper.getMainLooper(), null);
                }
                if (channel == null) {
                    notifyObservers(WifiP2pObserver::onOpenFailed);
                } else {
                    notifyObservers(o -> o.onOpenSuccess(null));
                }
            });
        }

        @Override
        public void connectGroupOwner(String ssid, String psk, String mac, String user) {
            handler.post(() -> {
                // Checked before building the config. A passphrase under 8 characters, such as
                // "1234567", fails here with onConnectFailed.
                if (channel == null || TextUtils.isEmpty(ssid) || psk == null || psk.length() < 8) {
                    notifyObservers(WifiP2pObserver::onConnectFailed);
                    return;
                }
                WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder().setNetworkName(ssid).setPassphrase(psk);
                if (!TextUtils.isEmpty(mac)) {
                    try {
                        // An address that MacAddress cannot parse is logged and dropped, and the
                        // join goes ahead by name and passphrase alone.
                        builder.setDeviceAddress(MacAddress.fromString(mac));
                    } catch (IllegalArgumentException e) {
                        ConnLog.warn(TAG, "bad group owner address, joining by name only");
                    }
                }
                // Set before connect starts, so connectTimeout knows a request is still open if no
                // group forms within 30 seconds.
                connecting = true;
                handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
                p2pManager.connect(channel, builder.build(), new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        // Success only means the request was accepted. The formed group is read
                        // back, and onConnectionInfo decides whether it is reported.
                        p2pManager.requestConnectionInfo(channel, WifiP2pService.this::onConnectionInfo);
                    }

                    @Override
                    public void onFailure(int reason) {
                        ConnLog.warn(TAG, "connect failed: " + reason);
                        connecting = false;
                        handler.removeCallbacks(connectTimeout);
                        notifyObservers(WifiP2pObserver::onConnectFailed);
                    }
                });
            });
        }

        @Override
        public void createGroupForClient(int type, int band) {
            handler.post(() -> {
                if (channel == null && p2pManager != null) {
                    channel = p2pManager.initialize(WifiP2pService.this, Looper.getMainLooper(), null);
                }
                if (channel == null) {
                    notifyObservers(WifiP2pObserver::onOpenFailed);
                    return;
                }
                ConnLog.info(TAG, "createGroupForClient type=" + type + ", band=" + band);
                p2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        // The group is read back so observers get its details. A null group sends
                        // no callback at all.
                        p2pManager.requestGroupInfo(channel, group -> {
                            if (group != null) {
                                notifyObservers(o -> o.onGroupCreated(group));
                            }
                        });
                    }

                    @Override
                    public void onFailure(int reason) {
                        ConnLog.warn(TAG, "createGroup failed: " + reason);
                        // Group-creation failures are reported as onAcceptFailed, not
                        // onOpenFailed.
                        notifyObservers(WifiP2pObserver::onAcceptFailed);
                    }
                });
            });
        }

        @Override
        public void close() {
            handler.post(() -> {
                // The timeout is removed before the flags are cleared, so no onConnectTimeout
                // follows a close.
                handler.removeCallbacks(connectTimeout);
                connecting = false;
                connected = false;
                // Without a channel, there is no group to leave and only the flags are reset.
                if (channel != null) {
                    p2pManager.removeGroup(channel, new WifiP2pActionListener(TAG, "Remove group"));
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // Registered before any binder call can arrive, so open and connect requests never miss
        // the broadcasts they wait for.
        registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Drops queued requests and the pending timeout, so nothing runs against the channel
        // released below.
        handler.removeCallbacksAndMessages(null);
        // Unregisters every observer and disables the list, so no later broadcast can reach a
        // client.
        observers.kill();
        if (channel != null) {
            p2pManager.removeGroup(channel, new WifiP2pActionListener(TAG, "Remove group"));
            WifiP2pUtils.resetChannel(p2pManager, channel);
            // Cleared so no later code can reuse a released channel.
            channel = null;
        }
    }
}
