/*
 * Runs Wi-Fi Direct for one side of a link: either it creates a group and waits for a client, or
 * it joins a remote group owner, and it reports each step to registered P2pObservers. open creates
 * the P2P channel and turns Wi-Fi on first if needed. createGroup and connectToGroupOwner each
 * choose an Ext, SDK 29 or classic method, and each starts only after resetNetworks has torn down
 * old state on a background thread. Connection broadcasts go to whichever ConnectionInfoListener
 * is installed, and the paths swap it as they progress. resetState clears listeners, timeouts and
 * networks together.
 */
package com.vivo.connbase.wifi.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.vivo.connbase.App;
import com.vivo.connbase.wifi.p2p.group.P2pGroupConfig;
import com.vivo.connbase.wifi.p2p.group.P2pGroupHelper;
import com.vivo.connbase.wifi.p2p.group.WifiP2pConfigFactory;
import com.vivo.connbase.wifi.utils.AsyncExecutor;
import com.vivo.connbase.wifi.utils.MacAddressMasker;
import com.vivo.connbase.wifi.utils.P2pTraceLogger;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;
import app.obvezo.ConnLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WifiP2pServerImpl implements WifiP2pServer {
    private static final String TAG = "WifiP2pServerImpl";

    /**
     * Client side: time allowed to find and join the target group. connectToGroupOwner starts it,
     * and it is cancelled once a connection broadcast shows the group formed.
     */
    private static final int JOIN_TIMEOUT_MS = 30000;
    /**
     * Owner side: how long a created group waits for a client before the networks are torn down
     * and onAcceptFailed is sent.
     */
    private static final int ACCEPT_TIMEOUT_MS = 120000;
    /**
     * Delay before the classic join path restarts peer discovery if the target device has not been
     * seen by then.
     */
    private static final int RESCAN_DELAY_MS = 5000;

    /**
     * Source of the peer, connection, device and Wi-Fi state callbacks; this class installs its
     * listeners through the set methods and passes null to stop them.
     */
    WifiP2pDiscoveryManager discoveryManager = new WifiP2pDiscoveryManager();
    WifiP2pManager p2pManager;
    WifiP2pManager.Channel channel;

    /**
     * Guarded by synchronizing on the list itself; every notify method iterates while holding that
     * lock.
     */
    private final List<P2pObserver> observers = new ArrayList<>();

    /**
     * Last groupFormed value seen by handleConnectionInfo, used to detect a formed group going
     * away.
     */
    private boolean groupFormed = false;
    private boolean hotspotEnabled = false;
    /**
     * Lets open, close and removeObserver register or unregister hotspotStateReceiver only when
     * the flag says it is needed.
     */
    private boolean hotspotReceiverRegistered;

    /**
     * Set only by open when Wi-Fi is off; close swallows the unregister failure when it was never
     * registered or has already removed itself.
     */
    private BroadcastReceiver wifiStateReceiver;
    /**
     * MAC address the classic join path looks for in each peer list; resetState clears it.
     */
    private String targetDeviceAddress;
    /**
     * Client the current group was created for; createGroupForClient compares it to decide whether
     * to reuse the group.
     */
    String clientAddress;

    /**
     * Posted by connectToGroupOwner on the classic path and removed when the target is found or
     * discovery is rejected.
     */
    private RescanTask rescanTask;
    private Context context;

    private WifiManager wifiManager;
    /**
     * Set by selectLargeBandwidthChannel and passed to observers with each created-group report.
     */
    private boolean channelFixed = false;

    /**
     * Main-looper handler for the timeouts, the rescans and the continuations of resetNetworks.
     */
    private Handler mainHandler;

    /**
     * Static, so every instance shares one group config and one status value; createGroupForClient
     * locks it while it checks and updates the status.
     */
    private static P2pGroupConfig sharedGroupConfig = new P2pGroupConfig();

    /**
     * Registers the hotspot receiver on the application context at once, so hotspotEnabled is
     * tracked before open runs; the P2P channel itself is created only by open.
     */
    public WifiP2pServerImpl(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        p2pManager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
        context.getApplicationContext().registerReceiver(
                hotspotStateReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        hotspotReceiverRegistered = true;
    }

    /**
     * Only createGroupForClient reads the status back, and its logs name 501 as creating and 502
     * as created.
     */
    private void updateStatus(int status) {
        if (null != sharedGroupConfig) {
            sharedGroupConfig.setStatus(status);
        }
    }

    /**
     * Classic join: connects by device address only. The client-side connection listener is
     * installed before the connect request so that the broadcasts which follow reach it.
     */
    private void connectToDevice(WifiP2pDevice targetDevice) {
        ConnLog.info(TAG, "Found target device: " + MacAddressMasker.mask(targetDevice.deviceAddress));
        P2pTraceLogger.begin("P2p-connectGroup");

        final WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = targetDevice.deviceAddress;
        registerConnectionListener();

        p2pManager.connect(channel, config,
                new LoggingActionListener(TAG, "Connect device: "
                        + MacAddressMasker.mask(config.deviceAddress)) {
                    @Override
                    public void onFailure(int reason) {
                        super.onFailure(reason);
                        // A rejected connect request tears everything down, which also clears the
                        // join timeout, and reports onConnectFailed.
                        resetState();
                        notifyConnectFailed();
                    }
                });
    }

    /**
     * SDK 29 join path: the config built from group name, passphrase and frequency is applied only
     * after resetNetworks finishes, on the main thread.
     */
    @RequiresApi(api = 29)
    public void connectGroupQ(final WifiP2pConfig config) {
        resetNetworks(new Runnable() {
            @Override
            public void run() {
                P2pTraceLogger.begin("P2p-connectGroup");
                registerConnectionListener();
                notifyConnecting();

                p2pManager.connect(channel, config,
                        new LoggingActionListener(TAG, "Connect group on Q") {
                            @Override
                            public void onFailure(int reason) {
                                super.onFailure(reason);
                                resetState();
                                notifyConnectFailed();
                            }
                        });
            }
        });
    }

    /**
     * Ext join path: the group built by P2pGroupConfig is applied through P2pGroupHelper after a
     * full reset, with the same failure handling as the other join paths.
     */
    private void connectToGroup(final WifiP2pGroup group) {
        ConnLog.info(TAG, "Connect to group ext: " + group);
        resetNetworks(new Runnable() {
            @Override
            public void run() {
                P2pTraceLogger.begin("P2p-connectGroup");
                registerConnectionListener();
                notifyConnecting();

                P2pGroupHelper.applyGroup(p2pManager, channel, group,
                        new LoggingActionListener(TAG, "Connecting group: "
                                + MacAddressMasker.mask(group.getOwner().deviceAddress)) {
                            @Override
                            public void onFailure(int reason) {
                                super.onFailure(reason);
                                resetState();
                                notifyConnectFailed();
                            }
                        });
            }
        });
    }

    /**
     * Sets status 502 and reports the group. Both callers pass the frequency stored in the group
     * config as the second argument.
     */
    void notifyGroupCreated(final WifiP2pGroup group, final int app5Ghz) {
        updateStatus(502);

        synchronized (observers) {
            for (P2pObserver observer : observers) {
                observer.onGroupCreated(group, app5Ghz, channelFixed);
            }
        }
    }

    /**
     * Every connection listener calls this first. A null info is ignored. When the stored value
     * was formed and the new one is not, observers get onGroupRemoved and status 507 is set. The
     * stored value is then updated either way, so the report fires once for each change from
     * formed to unformed.
     */
    void handleConnectionInfo(WifiP2pInfo p2pInfo) {
        if (p2pInfo == null) {
            return;
        }
        ConnLog.info(TAG, "isGroupFormed:" + groupFormed + ", p2pInfo.groupFormed=" + p2pInfo.groupFormed);
        if (groupFormed && !p2pInfo.groupFormed) {
            notifyFormed();
        }
        groupFormed = p2pInfo.groupFormed;
    }

    /**
     * The peer listener is cleared first so that a late peer list cannot start a connection. With
     * no channel nothing is sent and the given listener is never called; when no listener is
     * given, a logging one is used.
     */
    private void stopPeerDiscovery(@Nullable WifiP2pManager.ActionListener listener) {
        ConnLog.info(TAG, "stopPeerDiscovery...");
        discoveryManager.setPeerListListener(null);
        if (channel != null) {
            listener = null != listener
                    ? listener : new LoggingActionListener(TAG, "Stop peer discovery");
            p2pManager.stopPeerDiscovery(channel, listener);
        }
    }

    /**
     * Entry to the owner path: the next connection broadcast goes to CreateGroupListener, which
     * replaces itself with a client-join watcher once the group is formed.
     */
    private void startGroupOwnerMode(P2pGroupConfig groupConfig) {
        discoveryManager.setConnectionInfoListener(new CreateGroupListener(this, groupConfig));
    }

    /**
     * The group config is filled in before the reset. The SSID is DIRECT-vs- followed by the first
     * six characters of a random UUID in upper case, 16 characters in all. The passphrase is the
     * first eight characters of a second UUID.
     */
    public void createGroup(final int app5Ghz, final int frequencyOfRemote) {
        final int groupChannel = selectLargeBandwidthChannel(app5Ghz, frequencyOfRemote);
        final int frequency = WifiUtils.getFrequencyByChannel(groupChannel); //channel to frequency

        String ssid = "DIRECT-vs-" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        sharedGroupConfig.setNetworkName(ssid);

        sharedGroupConfig.setPassphrase(UUID.randomUUID().toString().substring(0, 8));
        sharedGroupConfig.setFrequency(frequency);
        sharedGroupConfig.setGroupOwner(true);

        // Creation runs only after resetNetworks has removed any old group. The listener is
        // installed before the create request so that the formation broadcast reaches it.
        resetNetworks(new Runnable() {
            @Override
            public void run() {
                P2pTraceLogger.begin("P2p-createGroup");
                startGroupOwnerMode(sharedGroupConfig);

                final WifiP2pManager.ActionListener actionListener =
                        new LoggingActionListener(TAG, "Create group") {
                            @Override
                            public void onFailure(int reason) {
                                super.onFailure(reason);
                                // Failures on the owner side reset everything and are reported
                                // through onAcceptFailed, not onConnectFailed.
                                resetState();
                                notifyAcceptFailed();
                            }
                        };

                // Methods are tried in this order: the Ext group when P2pGroupConfig can build
                // one, then the SDK 29 config API, then classic creation after setting the
                // channel.
                WifiP2pGroup extGroup = sharedGroupConfig.buildGroup();
                if (null != extGroup) {
                    ConnLog.info(TAG, "Method selected: Ext");
                    P2pGroupHelper.applyGroup(p2pManager, channel, extGroup, actionListener);
                } else if (isQOrLater()) {
                    ConnLog.info(TAG, "Method selected: Q");
                    WifiP2pConfig config = WifiP2pConfigFactory.create(sharedGroupConfig);
                    p2pManager.createGroup(channel, config, actionListener);
                } else {
                    ConnLog.info(TAG, "Method selected: Classic");
                    // The classic path creates the group whether or not the channel could be set.
                    // On failure the stored frequency becomes 0, so later reports carry 0.
                    P2pGroupHelper.setChannel(p2pManager, channel, groupChannel,
                            new LoggingActionListener(TAG, "Set channel to " + groupChannel) {
                                @Override
                                public void onFailure(int reason) {
                                    super.onFailure(reason);
                                    sharedGroupConfig.setFrequency(0);
                                    p2pManager.createGroup(channel, actionListener);
                                }

                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    p2pManager.createGroup(channel, actionListener);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void createGroupForClient(int hostFrequency, int clientFrequency, String clientAddr) {
        ConnLog.info(TAG, "createGroupForClient");
        synchronized (sharedGroupConfig) {
            ConnLog.debug(TAG,
                    "Creating group for client: " + hostFrequency + ", " + MacAddressMasker.mask(clientAddr)
                            + ",clientMacAddress = " + clientAddr
                            + ", otherFrequency=" + clientFrequency);

            // A group is reused only when the same client asks again. Status 501 means a creation
            // is under way, so observers get onGroupCreating with the pending frequency. Status
            // 502 with a stored group replays onGroupCreated. A different client or any other
            // status starts a new group.
            if (null != sharedGroupConfig && TextUtils.equals(clientAddr, clientAddress)) {
                int status = sharedGroupConfig.getStatus();
                ConnLog.debug(TAG, "status = " + status);
                if (status == 501) {
                    ConnLog.debug(TAG, "status == STATUS_P2P_CREATING ");
                    List<P2pObserver> observers = this.observers;
                    synchronized (observers) {
                        Iterator<P2pObserver> it = observers.iterator();
                        while (it.hasNext()) {
                            it.next().onGroupCreating(sharedGroupConfig.getFrequency());
                        }
                    }
                    return;
                } else if (status == 502
                        && null != sharedGroupConfig.getGroup()) {
                    synchronized (observers) {
                        ConnLog.debug(TAG, "status == STATUS_P2P_CREATED" + new Gson().toJson(observers));
                        Iterator<P2pObserver> it = observers.iterator();
                        while (it.hasNext()) {
                            it.next().onGroupCreated(sharedGroupConfig.getGroup(),
                                    sharedGroupConfig.getFrequency(), channelFixed);
                        }
                    }
                    return;
                }
            }

            ConnLog.debug(TAG, "created new");
            // The client address and status 501 are recorded under the lock, and createGroup then
            // runs outside it. A repeat request arriving meanwhile gets onGroupCreating instead of
            // starting a second group.
            setClientAddress(clientAddr).updateStatus(501);
        }

        createGroup(hostFrequency, clientFrequency);
    }

    /**
     * Runs on a background thread after a client join. It makes up to 10 attempts: each is a 200
     * ms isReachable check, followed by a 200 ms sleep if it fails, so an unreachable owner is
     * given up after about 4 s. Success reports onConnected with the owner's address; failure or
     * an exception resets state and reports onConnectFailed.
     */
    private void waitForReachable(final InetAddress address, final boolean isGroupOwner) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConnLog.info(TAG, "Being foreground...");
                setForeground(true);

                try {
                    boolean isReachable = false;
                    for (int i = 0; i < 10; i++) {
                        if (address.isReachable(200/*ms*/)) {
                            isReachable = true;
                            break;
                        }
                        ConnLog.warn(TAG, "isReachable=false, waiting...");
                        Thread.sleep(200);
                    }

                    if (isReachable) {
                        ConnLog.debug(TAG, "isReachable=true, ready to notifyOnConnected.");
                        P2pTraceLogger.end("P2p-connectGroup");
                        notifyConnected(address.getHostAddress(), isGroupOwner);
                    } else {
                        ConnLog.error(TAG, "Network can't reach.");
                        resetState();
                        notifyConnectFailed();
                    }
                } catch (InterruptedException | IOException e) {
                    ConnLog.error(TAG, "Checking isReachable exception", e);
                    resetState();
                    notifyConnectFailed();
                }
            }
        }, "Check address reachable");
    }

    /**
     * Sets status 502 before reporting, so createGroupForClient then treats the group as created.
     * Called from the client reachability check and from the owner's client-join watcher.
     */
    void notifyConnected(String ipAddress, boolean isGroupOwner) {
        updateStatus(502);

        synchronized (observers) {
            ConnLog.info(TAG, "notifyOnConnected mObservers: " + (new Gson()).toJson(observers));
            for (P2pObserver observer : this.observers) {
                observer.onConnected(ipAddress, isGroupOwner);
            }
        }
    }

    void setForeground(boolean isForeground) {
        ConnLog.info(TAG, "Trying to be foreground: " + isForeground);
        if (isForeground) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            ConnLog.info(TAG, "Power save mode: " + powerManager.isPowerSaveMode());
            int sdkInt = Build.VERSION.SDK_INT;
        }
    }

    /**
     * Duplicates are ignored, so an observer added twice is notified once per event.
     */
    @Override
    public void addObserver(P2pObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * Starts the 30 s join timeout first, then picks a method. Ext and SDK 29 need a non-empty
     * name and password and a non-zero frequency. For example, frequency 0 or an empty password
     * falls through to classic discovery by targetAddress, even on SDK 29.
     */
    @Override
    public void connectToGroupOwner(String groupName, String password, String targetAddress, int frequency) {
        ConnLog.info(TAG, "Connecting GO: " + groupName + ", frequency=" + frequency);
        setJoinTimeout(true);

        targetDeviceAddress = targetAddress;

        boolean isParamsEffective = !TextUtils.isEmpty(groupName)
                && !TextUtils.isEmpty(password) && frequency != 0;

        P2pGroupConfig groupConfig = new P2pGroupConfig();
        groupConfig.setNetworkName(groupName).setPassphrase(password).setGroupOwner(false).setFrequency(frequency);
        if (isParamsEffective && null != groupConfig.buildGroup()) {
            ConnLog.info(TAG, "Method selected: Ext");
            connectToGroup(groupConfig.buildGroup());
        } else if (isParamsEffective && isQOrLater()) {
            ConnLog.info(TAG, "Method selected: Q");
            connectGroupQ(WifiP2pConfigFactory.create(groupConfig));
        } else {
            // Rescan peers periodically until the target device is found.
            ConnLog.info(TAG, "Method selected: Classic");
            // RescanTask fires after 5 s and restarts discovery, unless the target has been found
            // or discovery was rejected first.
            rescanTask = new RescanTask();
            mainHandler.postDelayed(rescanTask, RESCAN_DELAY_MS);

            // Discovery starts only after the reset completes, on the main thread.
            resetNetworks(new Runnable() {
                @Override
                public void run() {
                    P2pTraceLogger.begin("P2p-discoverPeer");
                    startDiscovery(false);
                }
            });
        }
    }

    /**
     * Stops any running discovery first. It then waits 500 ms on a rescan, or 0 ms on the first
     * scan, before installing the peer listener and calling discoverPeers on the main thread.
     */
    private void startDiscovery(boolean isRescan) {
        stopPeerDiscoveryQuietly();

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When peers are found, look for the target address and connect to it.
                discoveryManager.setPeerListListener(new WifiP2pDiscoveryManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        // Looks the target up by device address; a list without it is ignored and
                        // discovery keeps running.
                        WifiP2pDevice targetDevice = peers.get(targetDeviceAddress);
                        if (targetDevice != null) {
                            // Once the target is found, the pending rescan is cancelled and the
                            // listener is cleared, so later peer lists cannot start a second
                            // connect.
                            mainHandler.removeCallbacks(rescanTask);
                            discoveryManager.setPeerListListener(null);

                            P2pTraceLogger.end("P2p-discoverPeer");
                            connectToDevice(targetDevice);
                        }
                    }
                });

                // Status becomes 501 at each discovery start, including rescans.
                notifyConnecting();
                p2pManager.discoverPeers(channel,
                        new LoggingActionListener(TAG, "Discover peers") {
                            @Override
                            public void onFailure(int reason) {
                                super.onFailure(reason);
                                // A rejected discovery cancels the rescan before the reset, so
                                // discovery is not restarted after the failure report.
                                mainHandler.removeCallbacks(rescanTask);
                                resetState();
                                notifyConnectFailed();
                            }
                        });
            }
        }, isRescan ? 500 : 0);
    }

    private boolean isKnownGroupName(String groupName) {
        if (groupName == null) {
            return false;
        }
        return groupName.startsWith("DIRECT-vs-") && groupName.length() == 16
                || groupName.startsWith("vivoShare-") || groupName.endsWith("fastCon");
    }

    /**
     * True only when the frequency is not -1, is below 5180, and the channel argument is 0; for
     * example (2437, 0) gives true and (2437, 6) gives false.
     */
    public boolean is2GhzChannel(int frequency, int channel) {
        return frequency != -1 && frequency < 5180
                && channel == 0;
    }

    /**
     * True when P2P is supported, Wi-Fi is on, open has created a channel, the discovery manager
     * reports P2P enabled, and the last hotspot broadcast did not set hotspotEnabled.
     */
    @Override
    public boolean isAvailable() {
        boolean isAvailable = wifiManager.isP2pSupported() && wifiManager.isWifiEnabled()
                && isReady() && !hotspotEnabled;
        return isAvailable;
    }

    /**
     * Clears both timeouts and tears down networks, but unlike resetState it leaves the installed
     * listeners and the target address in place.
     */
    @Override
    public void cancelConnect() {
        setJoinTimeout(false);
        setAcceptTimeout(false);
        resetNetworks();
    }

    @Override
    public int getCurrentFrequency() {
        return WifiUtils.getCurrentWifiFrequency(wifiManager);
    }

    @Override
    public void removeObserver(P2pObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
        if (hotspotReceiverRegistered) {
            App.getInstance().unregisterReceiver(hotspotStateReceiver);
            hotspotReceiverRegistered = false;
        }
    }

    /**
     * Form with no continuation, used by cancelConnect, resetState and the accept timeout.
     */
    public void resetNetworks() {
        resetNetworks(null);
    }

    /**
     * Runs on a background thread because each step blocks. The order is: stop discovery, remove
     * the group, reset the channel to 0, cancel pending connects, then P2pGroupHelper cleanup.
     * Each step waits up to 5 s on its latch, and a timeout is only logged, so onFinished is
     * posted to the main handler after about 20 s at most.
     */
    private void resetNetworks(@Nullable final Runnable onFinished) {
        ConnLog.info(TAG, "resetP2pNetworks...");
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (channel != null) {
                    TimeUnit unit = TimeUnit.SECONDS;
                    try {
                        CountDownLatch latch1 = new CountDownLatch(1);
                        stopPeerDiscovery(new LatchActionListener(TAG, "Stop peer discovery", latch1));
                        if (!latch1.await(5, unit)) {
                            ConnLog.warn(TAG, "Stop peer discovery timeout.");
                        }

                        ConnLog.debug(TAG, "Removing group...");
                        CountDownLatch latch2 = new CountDownLatch(1);
                        p2pManager.removeGroup(channel, new LatchActionListener(TAG, "Remove group", latch2));
                        if (!latch2.await(5, unit)) {
                            ConnLog.warn(TAG, "Remove group timeout.");
                        }

                        ConnLog.debug(TAG, "Reset p2p channel...");
                        CountDownLatch latch3 = new CountDownLatch(1);
                        // The channel reset is awaited only when setChannel returns true.
                        if (P2pGroupHelper.setChannel(p2pManager, channel, 0,
                                new LatchActionListener(TAG, "Reset channel", latch3))) {
                            if (!latch3.await(5, unit)) {
                                ConnLog.warn(TAG, "Reset p2p channel timeout.");
                            }
                        }

                        ConnLog.debug(TAG, "Cancel invited requests...");
                        CountDownLatch latch4 = new CountDownLatch(1);
                        p2pManager.cancelConnect(channel,
                                new LatchActionListener(TAG, "Cancel invited requests", latch4));
                        if (!latch4.await(5, unit)) {
                            ConnLog.warn(TAG, "Cancel invited requests timeout.");
                        }

                        P2pGroupHelper.cleanUp(p2pManager, channel);
                    } catch (Exception e) {
                        ConnLog.error(TAG, "Latch await failed.", e);
                    }
                } else {
                    ConnLog.warn(TAG, "Channel is null, resetP2pNetworks is not executable");
                }

                setForeground(false);
                if (null != onFinished) {
                    mainHandler.post(onFinished);
                }
            }
        }, "Reset networks");
    }

    @Override
    public void close() {
        // The Wi-Fi state receiver may never have been registered, or may have removed itself, so
        // its unregister failure is swallowed.
        ConnLog.info(TAG, "Closing...");
        try {
            context.unregisterReceiver(wifiStateReceiver);
        } catch (Exception ignored) {
        }

        discoveryManager.setDeviceListener(null);
        discoveryManager.setWifiStateListener(null);
        discoveryManager.setEnabled(context, false);
        if (hotspotReceiverRegistered) {
            context.getApplicationContext().unregisterReceiver(hotspotStateReceiver);
            hotspotReceiverRegistered = false;
        }

        resetState();
    }

    /**
     * The channel is bound to the main looper, so its callbacks run on the main thread. A null
     * channel reports onOpenFailed and installs no listeners.
     */
    private void initializeChannel() {
        channel = p2pManager.initialize(context, Looper.getMainLooper(), null);
        if (channel != null) {
            // On SDK 29 and later the device's own address comes from a single requestDeviceInfo
            // call. Each later device broadcast triggers a new query, whose result is reported
            // through onDeviceChanged.
            if (isQOrLater()) {
                p2pManager.requestDeviceInfo(channel, new WifiP2pManager.DeviceInfoListener() {
                    @Override
                    public void onDeviceInfoAvailable(WifiP2pDevice device) {
                        if (null != device) {
                            notifyObserversDevice(device.deviceAddress);
                        } else {
                            ConnLog.error(TAG, "Device info is null.");
                            notifyOpenFailed();
                        }
                    }
                });

                discoveryManager.setEnabled(context, true);
                discoveryManager.setDeviceListener(new WifiP2pDiscoveryManager.DeviceListener() {
                    @Override
                    public void onDeviceChanged(WifiP2pDevice device) {
                        ConnLog.debug(TAG, "Requesting device info...");
                        p2pManager.requestDeviceInfo(channel, new WifiP2pManager.DeviceInfoListener() {
                            @Override
                            public void onDeviceInfoAvailable(WifiP2pDevice device) {
                                if (null != device) {
                                    ConnLog.info(TAG, "Device changed: " + device);
                                    notifyDeviceChanged(device.deviceAddress);
                                } else {
                                    ConnLog.error(TAG, "Device info is null.");
                                }
                            }
                        });
                    }
                });
            } else {
                // Only the first device broadcast is used as this device's info.
                discoveryManager.setDeviceListener(new WifiP2pDiscoveryManager.DeviceListener() {
                    @Override
                    public void onDeviceChanged(WifiP2pDevice device) {
                        // On this path resetState also clears the device listener, so if a reset
                        // comes before the first broadcast, no device info is reported.
                        discoveryManager.setDeviceListener(null);
                        notifyObserversDevice(device.deviceAddress);
                    }
                });
                discoveryManager.setEnabled(context, true);
            }

            // When Wi-Fi Direct turns off, only the channel is recreated; the installed listeners
            // stay, and device info is not requested again.
            discoveryManager.setWifiStateListener(new WifiP2pDiscoveryManager.WifiStateListener() {
                @Override
                public void onStateChanged(boolean isEnabled) {
                    if (!isEnabled) {
                        ConnLog.warn(TAG, "Wi-Fi Direct is disabled, re-initializing...");
                        channel = p2pManager.initialize(context, Looper.getMainLooper(), null);
                    }
                }
            });
        } else {
            ConnLog.error(TAG, "P2pChannel is null");
            notifyOpenFailed();
        }
    }

    /**
     * SDK_INT above P means API 29 or later; the value is logged on every call.
     */
    final boolean isQOrLater() {
        ConnLog.info(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    private boolean isReady() {
        return channel != null && discoveryManager.isP2pEnabled();
    }

    /**
     * Unlike most notify methods, it leaves the shared status unchanged.
     */
    private void notifyAcceptFailed() {
        synchronized (observers) {
            for (P2pObserver observer : observers) {
                observer.onAcceptFailed();
            }
        }
    }

    private void notifyConnectFailed() {
        updateStatus(503);

        synchronized (observers) {
            for (P2pObserver observer : observers) {
                observer.onConnectFailed();
            }
        }
    }

    private void notifyConnecting() {
        updateStatus(501);

        synchronized (observers) {
            for (P2pObserver observer : observers) {
                observer.onConnecting();
            }
        }
    }

    /**
     * Sets status 505. The client and owner watchers call it right after resetState.
     */
    final void notifyDisconnected() {
        updateStatus(505);

        synchronized (observers) {
            for (P2pObserver observer : observers) {
                observer.onDisconnected();
            }
        }
    }

    private void notifyOpenFailed() {
        updateStatus(503);

        synchronized (observers) {
            for (P2pObserver observer : observers) {
                observer.onOpenFailed();
            }
        }
    }

    /**
     * Reports onGroupRemoved with status 507; only handleConnectionInfo calls it, on a change from
     * formed to unformed.
     */
    private void notifyFormed() {
        updateStatus(507);

        synchronized (observers) {
            for (P2pObserver observer : observers) {
                observer.onGroupRemoved();
            }
        }
    }

    /**
     * Clears the peer and connection listeners, plus the device listener before SDK 29, along with
     * the target address and both timeouts. It then resets networks asynchronously, so a caller's
     * failure or disconnect report goes out before the reset finishes.
     */
    final void resetState() {
        ConnLog.info(TAG, "reset...");
        discoveryManager.setPeerListListener(null);
        discoveryManager.setConnectionInfoListener(null);
        if (!isQOrLater()) {
            discoveryManager.setDeviceListener(null);
        }

        targetDeviceAddress = null;

        setJoinTimeout(false);
        setAcceptTimeout(false);

        resetNetworks();
    }

    /**
     * Client-side watcher installed by every join path. wasConnected limits the join report to the
     * first formed broadcast and lets a later unformed broadcast or a P2P failure end the session.
     */
    private void registerConnectionListener() {
        discoveryManager.setConnectionInfoListener(new WifiP2pDiscoveryManager.ConnectionInfoListener() {
            private boolean wasConnected = false;

            @Override
            public void onConnectionChanged(WifiP2pInfo wifiP2pInfo, WifiP2pGroup wifiP2pGroup,
                    NetworkInfo networkInfo) {
                handleConnectionInfo(wifiP2pInfo); // Calls notifyFormed() and updates state.

                // Joined as a client: discovery stops, the join timeout is cancelled, and
                // onConnected waits until the owner's address answers.
                if (!wasConnected && wifiP2pInfo != null && wifiP2pInfo.groupFormed
                        && !wifiP2pInfo.isGroupOwner && wifiP2pGroup != null) {
                    wasConnected = true;
                    stopPeerDiscoveryQuietly();

                    setJoinTimeout(false);
                    waitForReachable(wifiP2pInfo.groupOwnerAddress, wifiP2pInfo.isGroupOwner);
                }

                // A formed group going away after the join resets state and reports
                // onDisconnected; handleConnectionInfo has already sent onGroupRemoved for the
                // same change.
                if (wasConnected && !wifiP2pInfo.groupFormed) {
                    wasConnected = false;
                    resetState();
                    notifyDisconnected();
                }

                // A P2P network reported as DISCONNECTED with detailed state FAILED ends the
                // attempt: it counts as a disconnect if the client had already joined, otherwise
                // as a connect failure.
                String networkName = networkInfo.getTypeName();
                if (!TextUtils.isEmpty(networkName)
                        && networkName.toUpperCase().contains("P2P")
                        && networkInfo.getState() == NetworkInfo.State.DISCONNECTED
                        && networkInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
                    if (wasConnected) {
                        wasConnected = false;
                        resetState();
                        notifyDisconnected();
                    } else {
                        ConnLog.warn(TAG, "NetworkInfo.getDetailedState(): FAILED");
                        resetState();
                        notifyConnectFailed();
                    }
                }
            }
        });
    }

    /**
     * Opening posts the task; closing removes every pending post of it through removeCallbacks.
     */
    void setAcceptTimeout(boolean isOpen) {
        ConnLog.info(TAG, "setAcceptTimeout: " + isOpen);
        if (isOpen) {
            mainHandler.postDelayed(acceptTimeoutTask, ACCEPT_TIMEOUT_MS);
        } else {
            mainHandler.removeCallbacks(acceptTimeoutTask);
        }
    }

    private void setJoinTimeout(boolean openSet) {
        ConnLog.info(TAG, "setJoinTimeout: " + openSet);
        if (openSet) {
            mainHandler.postDelayed(joinTimeoutTask, JOIN_TIMEOUT_MS);
        } else {
            mainHandler.removeCallbacks(joinTimeoutTask);
        }
    }

    private void stopPeerDiscoveryQuietly() {
        stopPeerDiscovery(null);
    }

    /**
     * Picks a channel for a new group from this device's current Wi-Fi frequency and the remote's,
     * treating values above 5000 as 5 GHz and -1 as unknown. Example: own 5745, remote 5180,
     * app5Ghz 1 uses the own channel and sets channelFixed, since both are 5 GHz but differ. Own
     * 2437, remote -1, app5Ghz 1 leaves channel 0, which falls back to 36 when 5 GHz is supported,
     * else 1.
     */
    private int selectLargeBandwidthChannel(int app5Ghz, int frequencyOfRemote) {
        channelFixed = false;
        boolean support5G = WifiUtils.is5GHzSupported(wifiManager);
        int cloudFrequency = WifiUtils.getCurrentWifiFrequency(wifiManager);

        int channel = 0;
        ConnLog.info(TAG, "selectLargeBandWidthChannel:" + cloudFrequency
                + ",other side:" + frequencyOfRemote + ", is 5G support:" + support5G);

        // When both frequencies are known, the own channel is used in three cases: both 5 GHz with
        // app5Ghz 1; both below 5000 with app5Ghz 0; or own 5 GHz and remote below 5000 with
        // app5Ghz 1.
        if ((cloudFrequency != -1) && (frequencyOfRemote != -1)) {
            if (cloudFrequency > 5000 && frequencyOfRemote > 5000
                    && app5Ghz == 1
                    || cloudFrequency < 5000 && frequencyOfRemote < 5000 && app5Ghz == 0
                    || cloudFrequency > 5000 && frequencyOfRemote < 5000
                    && app5Ghz == 1) {
                channel = WifiUtils.getChannelByFrequency(cloudFrequency);
            }

            // When only the remote is on 5 GHz and app5Ghz is 1, the remote's channel is used.
            if (cloudFrequency < 5000 && frequencyOfRemote > 5000
                    && app5Ghz == 1) {
                channel = WifiUtils.getChannelByFrequency(frequencyOfRemote);
            }

            if (cloudFrequency > 5000 && frequencyOfRemote > 5000
                    && cloudFrequency != frequencyOfRemote) {
                channelFixed = true;
            }
        } else if ((cloudFrequency == -1 && frequencyOfRemote == -1)) {
            // do nothing
        } else if (app5Ghz == 1) {
            // When only one frequency is known, a remote above 5000 overrides the own value
            // because it is checked second.
            if (cloudFrequency > 5000) {
                channel = WifiUtils.getChannelByFrequency(cloudFrequency);
            }

            if (frequencyOfRemote > 5000) {
                channel = WifiUtils.getChannelByFrequency(frequencyOfRemote);
            }
        }

        // The fallback also clears channelFixed; an app5Ghz other than 0 or 1 leaves the channel
        // at 0.
        if (channel == 0) {
            channelFixed = false;
            if (app5Ghz == 1) {
                channel = support5G ? 36 : 1;
            } else if (app5Ghz == 0) {
                channel = 1;
            }
        }
        return channel;
    }

    private int selectLowLatencyChannel(int app5Ghz, int frequencyOfRemote) {
        int frequencyOfCurrentWifi = WifiUtils.getCurrentWifiFrequency(wifiManager);
        boolean is5GChannelSupport = WifiUtils.is5GHzSupported(wifiManager);
        int channelOfRemoteAP = WifiUtils.getChannelByFrequency(frequencyOfRemote);
        int channelOfCurrentWifi = WifiUtils.getChannelByFrequency(frequencyOfCurrentWifi);

        ConnLog.info(TAG, "Current AP frequency = " + frequencyOfCurrentWifi
                + ", channel = " + channelOfCurrentWifi
                + ", 5GHz = " + is5GChannelSupport
                + ", Remote AP frequency = " + frequencyOfRemote
                + ", channel = " + channelOfRemoteAP
                + ", 5GHz = " + (app5Ghz == 1));

        if (!is5GChannelSupport || app5Ghz != 1) {
            channelOfRemoteAP = WifiUtils.getLessOverlappingChannelOfBand(wifiManager, false);
            ConnLog.info(TAG, "selectLowLatencyChannel = " + channelOfRemoteAP);
            return channelOfRemoteAP;
        }

        if (PhoneUtils.isSamsung() || PhoneUtils.isMTK()) {
            if (is5GhzChannel(frequencyOfRemote, channelOfRemoteAP)
                    || is5GhzChannel(frequencyOfCurrentWifi, channelOfCurrentWifi)) {
                if (channelOfRemoteAP >= 36 || channelOfRemoteAP == 0) {
                    if (channelOfCurrentWifi >= 36 || channelOfCurrentWifi == 0) {
                        channelOfRemoteAP = WifiUtils.getLessOverlappingChannelOfBand(wifiManager, false);
                    } else {
                        channelOfRemoteAP = channelOfCurrentWifi;
                    }
                }
            } else if (is2GhzChannel(frequencyOfRemote, channelOfRemoteAP)
                    || is2GhzChannel(frequencyOfCurrentWifi, channelOfCurrentWifi)) {
                if (channelOfRemoteAP < 36) {
                    if (channelOfCurrentWifi < 36) {
                        channelOfRemoteAP = WifiUtils.getLessOverlappingChannelOfBand(wifiManager, true);
                    } else {
                        channelOfRemoteAP = channelOfCurrentWifi;
                    }
                }
            } else {
                if (channelOfCurrentWifi < 36) {
                    if (channelOfRemoteAP < 36) {
                        channelOfRemoteAP = WifiUtils.getLessOverlappingChannelOfBand(wifiManager, true);
                    }
                } else {
                    channelOfRemoteAP = channelOfCurrentWifi;
                }
            }
        } else if (is5GhzChannel(frequencyOfRemote, channelOfRemoteAP)
                && is5GhzChannel(frequencyOfCurrentWifi, channelOfCurrentWifi)) {
            channelOfRemoteAP = WifiUtils.getLessOverlappingChannelOfBand(wifiManager, false);
        } else if (is2GhzChannel(frequencyOfRemote, channelOfRemoteAP)
                && is2GhzChannel(frequencyOfCurrentWifi, channelOfCurrentWifi)) {
            channelOfRemoteAP = WifiUtils.getLessOverlappingChannelOfBand(wifiManager, true);
        } else if ((is5GhzChannel(frequencyOfRemote, channelOfRemoteAP)
                || is2GhzChannel(frequencyOfRemote, channelOfRemoteAP)) && channelOfCurrentWifi != 0) {
            channelOfRemoteAP = channelOfCurrentWifi;
        } else if (!is5GhzChannel(frequencyOfCurrentWifi, channelOfCurrentWifi)
                && !is2GhzChannel(frequencyOfCurrentWifi, channelOfCurrentWifi) || channelOfRemoteAP == 0) {
            if (channelOfCurrentWifi != 0 || channelOfRemoteAP != 0) {
                if (channelOfCurrentWifi >= 36) {
                    channelOfRemoteAP = channelOfCurrentWifi;
                } else if (channelOfRemoteAP < 36) {
                    if (channelOfCurrentWifi != 0 && channelOfCurrentWifi == channelOfRemoteAP) {
                        channelOfRemoteAP = channelOfCurrentWifi;
                    } else {
                        channelOfRemoteAP = WifiUtils.getLessOverlappingChannelOfBand(wifiManager, true);
                    }
                }
            } else {
                channelOfRemoteAP = WifiUtils.getLessOverlappingChannelOfBand(wifiManager, true);
            }
        }
        ConnLog.info(TAG, "selectLowLatencyChannel = " + channelOfRemoteAP);
        return channelOfRemoteAP;
    }

    /**
     * True only for a frequency of at least 5180 together with a channel argument of 0; for
     * example (5180, 0) is true and (5180, 36) is false.
     */
    public boolean is5GhzChannel(int frequencyCurrentWifi, int channel) {
        return frequencyCurrentWifi >= 5180 && channel == 0;
    }

    /**
     * Passes only the address; SDK 29 and later use it for device changes after the first report.
     */
    private void notifyDeviceChanged(String deviceAddress) {
        synchronized (observers) {
            for (P2pObserver observer : observers) {
                observer.onDeviceChanged(deviceAddress);
            }
        }
    }

    /**
     * Reports the address together with a 1/0 flag for 5 GHz support and the value from
     * getAddressStrategy.
     */
    private void notifyObserversDevice(String deviceAddress) {
        synchronized (observers) {
            int ghz5Supported = WifiUtils.is5GHzSupported(wifiManager) ? 1 : 0;
            int strategy = getAddressStrategy();
            for (P2pObserver observer : observers) {
                observer.onDeviceInfo(deviceAddress, ghz5Supported, strategy);
            }
        }
    }

    /**
     * Returns 0 before SDK 29 when Ext is not supported. Otherwise it returns 2 when WifiUtils
     * allows setting an address strategy, else 1.
     */
    private int getAddressStrategy() {
        boolean canSetStrategy = WifiUtils.canSetAddressStrategy(context);
        boolean isExt = P2pGroupHelper.isExtSupported();
        if (!isQOrLater() && !isExt) {
            return 0;
        }
        if (canSetStrategy) {
            return 2;
        }
        return 1;
    }

    /**
     * Fires 30 s after connectToGroupOwner unless a join broadcast cancels it. It stops discovery
     * and reports onConnectFailed without calling resetState.
     */
    private final Runnable joinTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ConnLog.warn(TAG, "Haven't found p2p device, cancel peer discovery");

            stopPeerDiscoveryQuietly();
            notifyConnectFailed();
        }
    };

    /**
     * Fires 120 s after the group forms if no client has joined. It tears down networks and
     * reports onAcceptFailed but keeps the installed listeners.
     */
    private final Runnable acceptTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ConnLog.warn(TAG, "No client join.");

            resetNetworks();
            notifyAcceptFailed();
        }
    };

    /**
     * Restarts discovery with the 500 ms rescan delay; it does not post itself again.
     */
    private class RescanTask implements Runnable {
        @Override
        public void run() {
            ConnLog.warn(TAG, "Haven't found p2p device in a single scan duration, rescanning.");
            startDiscovery(true);
        }
    }

    /**
     * Updates hotspotEnabled from the wifi_state extra: 11 clears it, 13 sets it, and any other
     * value leaves it unchanged.
     */
    private final BroadcastReceiver hotspotStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                int hotspotState = intent.getIntExtra("wifi_state", 0);
                if (11 == hotspotState) {
                    hotspotEnabled = false;
                } else if (13 == hotspotState) {
                    hotspotEnabled = true;
                }
                ConnLog.error(TAG, "HotspotStateReceiver: state = " + hotspotState);
            }
        }
    };

    /**
     * Registers the hotspot receiver if needed. It creates the channel at once when Wi-Fi is on;
     * otherwise it turns Wi-Fi on and waits for the enabled broadcast.
     */
    @Override
    public void open() {
        ConnLog.info(TAG, "open");
        if (!hotspotReceiverRegistered) {
            context.getApplicationContext().registerReceiver(
                    hotspotStateReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
            hotspotReceiverRegistered = true;
        }
        if (wifiManager.isWifiEnabled()) {
            initializeChannel();
        } else {
            wifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        // The receiver removes itself on the first enabled broadcast, so the
                        // channel is created once.
                        WifiP2pServerImpl.this.context.unregisterReceiver(this);
                        initializeChannel();
                    }
                }
            };
            context.registerReceiver(wifiStateReceiver,
                    new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

            // A refused enable reports onOpenFailed and then calls close, which also unregisters
            // the Wi-Fi state receiver registered above.
            if (!wifiManager.setWifiEnabled(true)) {
                ConnLog.error(TAG, "setWifiEnabled(true) failed, were hotspot or airplane mode activated?");
                notifyOpenFailed();
                close();
            }
        }
    }

    /**
     * Returns this so the call can be chained, as createGroupForClient does with updateStatus.
     */
    public WifiP2pServerImpl setClientAddress(String clientAddr) {
        clientAddress = clientAddr;
        return this;
    }

    public static final class ModeConstants {
        public static final int CLASSIC = 0;
        public static final int Q_OR_LATER = 1;
    }
}
