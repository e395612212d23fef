/*
 * Joins a Wi-Fi network by SSID and password, and leaves the current one. connect checks that
 * Wi-Fi is on and drops the current link. It then reuses, or replaces, a saved configuration,
 * installs connection, state and coexist listeners on one shared receiver, and asks the platform
 * to enable the network. Those listeners, and the package classes they hand over to, share
 * hasConnected, retryCount, intervalTimeMs and targetMac, and may call connect again, up to 3
 * retries. disconnect2 detaches everything and waits on a separate receiver, with an 8000 ms
 * limit, for the link to go down.
 */
package wifi.connector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.List;

import app.obvezo.ConnLog;
import wifi.control.TimeoutWrapper;
import wifi.control.WifiApi;
import wifi.control.WifiReceiver;

public class WifiConnector {
    private WifiManager wifiManager;
    private Context context;
    /**
     * A single receiver serves every attempt; listeners are swapped through its setters rather
     * than creating new receivers.
     */
    final WifiReceiver eventHandler;
    /**
     * Created on the first connect and reused afterwards, with the previous attempt cancelled and
     * its callback replaced.
     */
    ConnectWrapper connectSession;
    /**
     * Set once the target SSID is reported; cleared at the start of each connect and in
     * disconnect2, and read by ConnectivityMonitor's retry rule.
     */
    boolean hasConnected;

    /**
     * elapsedRealtime of the last association with the target; 0 after reset() means none
     * recorded.
     */
    long intervalTimeMs;
    /**
     * connect does not clear this, so retries started from listeners accumulate toward the limit
     * of 3; only reset() zeroes it.
     */
    int retryCount;
    /**
     * MAC reported while associating with the target; empty means no association recorded in this
     * attempt.
     */
    private String targetMac;
    private static final String TAG = "pcsuite_WifiConnector";

    @SuppressLint("WifiManagerPotentialLeak")
    public WifiConnector(Context context) {
        // The application context is kept, because the receiver is registered and unregistered
        // with it across callbacks that outlive the caller.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        eventHandler = new WifiReceiver(wifiManager);
        Log.i(TAG, "Initialize: " + (wifiManager != null));
    }

    /**
     * An empty or null password gives an open network with key management NONE; otherwise WPA-PSK
     * with the key in quotes. Both cases allow WPA and RSN with the listed ciphers.
     */
    private WifiConfiguration buildConfiguration(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoteSsid(ssid);
        config.status = WifiConfiguration.Status.ENABLED;
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.clear();
        } else {
            // Wrapping the key in quotes marks it as a passphrase rather than a hex key; a value
            // that already has quotes is left as is.
            config.preSharedKey = quoteSsid(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        }
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);  // WPA2
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);  // WPA
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        return config;
    }

    /**
     * Leaves hasConnected alone; callers set it themselves where it matters.
     */
    final void reset(){
        retryCount = 0;
        targetMac = "";
        intervalTimeMs = 0;
    }

    /**
     * Returns a network id, or a negative value that connect treats as failure. An existing entry
     * is reused only when both it and the request have no key. Otherwise it is removed and a fresh
     * configuration is tried with updateNetwork, falling back to addNetwork when that returns -1.
     */
    private int addOrUpdateNetwork(String ssid, String password){
        WifiConfiguration config = findConfigBySsid(ssid);
        if (config != null) {
            boolean isBothOpen = TextUtils.isEmpty(password) && TextUtils.isEmpty(config.preSharedKey);
            ConnLog.info(TAG, "connect: isBothOpen=" + isBothOpen);
            if (isBothOpen) {
                return config.networkId;
            } else {
                ConnLog.info(TAG, "connect: Try to remove exist network " + wifiManager.removeNetwork(config.networkId));
            }
        }
        config = buildConfiguration(ssid, password);
        int result = wifiManager.updateNetwork(config);
        if (-1 == result) {
            result = wifiManager.addNetwork(config);
        }
        ConnLog.info(TAG, "setupSysNetwork: Add network return " + result);
        return result;
    }

    /**
     * Compares against the quoted form because saved configurations hold SSIDs in quotes; returns
     * the first match or null.
     */
    private WifiConfiguration findConfigBySsid(String ssid){
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        ssid = quoteSsid(ssid);
        for (WifiConfiguration config : configurations) {
            if (TextUtils.equals(config.SSID, ssid)) {
                Log.i(TAG, "getSameSsidConfig: Found same config, id=" + config.networkId);
                return config;
            }
        }
        Log.w(TAG, "getSameSsidConfig: There is no config with same ssid.");
        return null;
    }

    private boolean checkWifiEnabled(){
        boolean enabled = wifiManager.isWifiEnabled();
        ConnLog.info(TAG, "isEnabled: " + enabled);
        return enabled;
    }

    /**
     * For example, Lab becomes "Lab", "Lab" is unchanged and null stays null.
     */
    private static String quoteSsid(String ssid) {
        if (ssid == null) {
            return null;
        } else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid;
        } else {
            return "\"" + ssid + "\"";
        }
    }
    /**
     * Strips one pair of surrounding quotes so a reported SSID such as "Lab" compares equal to the
     * requested Lab.
     */
    static String unquoteSsid(String ssid) {
        if (ssid == null) {
            return null;
        }else if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        } else {
            return ssid;
        }
    }

    /**
     * 第一步：检测wifi是否打开
     * 第二步：添加或更新热点
     * 第三步：连接热点
     */
    public void connect(final String ssid, final String password, final boolean disposable, final ConnectCallback callback) {
        // The password itself is never logged, only whether one was given.
        ConnLog.info(TAG, "connect: " + ssid + ", " + (TextUtils.isEmpty(password) ? "" : "***") + ", " + disposable);
        // Per-attempt state is cleared here, while retryCount is kept so retries started from
        // listeners keep counting.
        intervalTimeMs = 0;
        hasConnected = false;
        targetMac = "";
        if (connectSession == null) {
            connectSession = ConnectWrapper.wrap(callback);
        } else {
            connectSession.cancel();
            connectSession.setCallback(callback);
        }

        String errorMsg = null;
        // The do/while(false) lets each failed check break to the shared failure report at the
        // end; the success path returns early.
        do {
            if (!checkWifiEnabled()) {
                errorMsg = "connect: Wifi isn't enabled.";
                break;
            }

            // Drops the current link before the saved configuration is changed and the target
            // enabled.
            wifiManager.disconnect();

            int networkId = addOrUpdateNetwork(ssid, password);
            if (networkId < 0) {
                errorMsg = "connect: Add new network config return " + networkId;
                break;
            }
            ConnLog.info(TAG, "connect 11");
            final int finalNetworkId = networkId;
            // The session's success action clears retry state, detaches all three listeners and
            // unregisters the receiver. For a disposable request it also removes the network by
            // the id captured here. The session is given a 30 000 ms timeout.
            connectSession.setSuccessAction(new Runnable() {
                @Override
                public void run() {
                    reset();
                    eventHandler.setCoexistListener(null);
                    eventHandler.setConnectionListener(null);
                    eventHandler.setStateListener(null);
                    eventHandler.unregister(context);

                    if (disposable) {
                        ConnLog.info(TAG, "connect: Removing network because disposable is true.");
                        ConnLog.info(TAG, "connect: removeNetwork() return " + wifiManager.removeNetwork(finalNetworkId));
                    }
                }
            }).setTimeout(30_000).startCounting();

            eventHandler.setConnectionListener(new WifiReceiver.ConnectionListener() {
                @Override
                public void onConnectionChanged(@Nullable NetworkInfo networkInfo, @Nullable WifiInfo wifiInfo) {
                    ConnLog.warn(TAG, "onNetworkStateChanged 33 11, " + "mIntervalTimeMs: " + intervalTimeMs + ", mRetryCount: " + retryCount + ", mHasConnect: " + hasConnected +", mWifiMac: " + targetMac+", \nnetworkInfo: " + networkInfo + ", \nwifiInfo: " + wifiInfo);

                    if(wifiInfo != null) {
                        //是否是指定ssid热点
                        final boolean isTargetSsid = wifiInfo.getSSID() != null && !wifiInfo.getSSID().isEmpty() && TextUtils.equals(ssid, WifiConnector.unquoteSsid(wifiInfo.getSSID()));
                        ConnLog.warn(TAG, "onNetworkStateChanged 33 isTargetSsid: " + isTargetSsid);
                        if (isTargetSsid) {
                            hasConnected = true;
                        }
                        // On ASSOCIATING with the target, the AP MAC and the time are recorded and
                        // retryCount is raised to at least 1. This opens the 10 s retry window checked below.
                        if (SupplicantState.ASSOCIATING == wifiInfo.getSupplicantState()) {
                            //正在连接热点
                            ConnLog.warn(TAG, "onNetworkStateChanged 33 ASSOCIATING , wifiInfo.getSSID(): " + wifiInfo.getSSID() + ", ssid: " + ssid);
                            if (isTargetSsid && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                                ConnLog.warn(TAG, "onNetworkStateChanged 33 ASSOCIATING 11");
                                targetMac = wifiInfo.getMacAddress();
                                intervalTimeMs = SystemClock.elapsedRealtime();
                                retryCount = Math.max(retryCount, 1);
                            }


                        } else if (SupplicantState.DISCONNECTED == wifiInfo.getSupplicantState()) {

                            // connecting  -> disconnect -> connecting ->  connected
                            if (!TextUtils.isEmpty(targetMac) && targetMac.equalsIgnoreCase(wifiInfo.getMacAddress()) && (10 * 1000 >= SystemClock.elapsedRealtime() - intervalTimeMs) && 3 > retryCount) {
                                ConnLog.error(TAG, "onNetworkStateChanged 33 stateChange, " + "SystemClock.elapsedRealtime(): " + SystemClock.elapsedRealtime() + ", mIntervalTimeMs: " + intervalTimeMs + ", mRetryCount: " + retryCount);
                                // A drop from the same AP within 10 000 ms of associating, with
                                // fewer than 3 retries, restarts connect. For example, association
                                // at 5 000 ms and a drop at 12 000 ms gives 7 000 ≤ 10 000, so
                                // retryCount goes from 1 to 2.
                                retryCount ++;
                                connect(ssid, password, disposable, callback);
                            }
                        }else if(isTargetSsid && !TextUtils.isEmpty(wifiInfo.getMacAddress())){
                            // Any other supplicant state on the target with a known MAC clears the
                            // counters and the recorded MAC, so a later drop starts again from
                            // zero retries.
                            reset();
                        }
                    }
                    // A FAILED detailed state ends the attempt whether or not wifiInfo was
                    // present.
                    if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
                        ConnLog.warn(TAG, "onNetworkStateChanged: Target connect failed.");
                        reset();
                        connectSession.onFailed();
                    }
                }

            });

            // Wi-Fi leaving the enabled state during the attempt, including while disabling, fails
            // it.
            eventHandler.setStateListener(new WifiReceiver.StateListener() {
                @Override
                public void onWifiState(int newState) {
                    ConnLog.debug(TAG, "newState: " + newState);
                    if(newState != WifiManager.WIFI_STATE_ENABLED){
                        ConnLog.warn(TAG, "onStateChanged: State changed to " + newState + " when connecting.");
                        reset();
                        connectSession.onFailed();
                    }
                }
            });

            // The monitor gets the same arguments so it can run connect again or hand over to the
            // post-connection listeners.
            eventHandler.setCoexistListener(new ConnectivityMonitor(this, ssid, password, disposable, callback));
            eventHandler.register(context);
            // Passing true asks the platform to disable the other saved networks, so the device
            // moves to this one; a false result fails the attempt through the session.
            boolean enableRet = wifiManager.enableNetwork(networkId, true);
            ConnLog.info(TAG, "connect: enableNetwork() return " + enableRet);
            if (!enableRet) {
                reset();
                connectSession.onFailed();
            }
            return;
        } while (false);
        // Failures before the listeners are set up report straight to the caller's callback, not
        // through the session.
        ConnLog.warn(TAG, errorMsg);
        callback.onFailed();
    }



    //@param remove Removes from the list of configured networks
    public void disconnect2(final boolean remove, final WifiApi.ToggleCallback toggleCallback){
        ConnLog.info(TAG, "disconnect: remove=" + remove);
        hasConnected = false;
        reset();
        // Listeners are detached only when some connect has created a session.
        if(connectSession != null) {
            ConnLog.info(TAG, "disconnect release connect wrapper.");
            connectSession.cancel();
            if (eventHandler != null) {
                eventHandler.setCoexistListener(null);
                eventHandler.setConnectionListener(null);
                eventHandler.setStateListener(null);
                eventHandler.unregister(context);
            }
        }
        final WifiInfo info = wifiManager.getConnectionInfo();
        // With no connection info, or an already disconnected supplicant, success is reported at
        // once and no receiver is registered.
        if (info == null || info.getSupplicantState() == SupplicantState.DISCONNECTED) {
            Log.i(TAG, "disconnect: No AP is connected.");
            toggleCallback.onResult(true);
            return;
        }
        ConnLog.info(TAG, "disconnect");
        // A separate receiver with its own listeners leaves the shared eventHandler untouched; the
        // wait is limited to 8000 ms.
        final WifiReceiver tempReceiver = new WifiReceiver(wifiManager);
        final TimeoutWrapper timeout = TimeoutWrapper.wrap(toggleCallback);
        timeout.setSuccessAction(new Runnable() {
            @Override
            public void run() {
                tempReceiver.setConnectionListener(null);
                tempReceiver.setStateListener(null);
                tempReceiver.unregister(context);
                if (remove) {
                    ConnLog.info(TAG, "disconnect: Removing network...");
                    // Uses the network id captured before disconnect(), so the removed entry is
                    // the one that was connected.
                    ConnLog.info(TAG, "disconnect: removeNetwork() return " + wifiManager.removeNetwork(info.getNetworkId()));
                }
            }
        }).setTimeout(8000).startCounting();

        tempReceiver.setConnectionListener(new WifiReceiver.ConnectionListener() {
            @Override
            public void onConnectionChanged(@Nullable NetworkInfo networkInfo, @Nullable WifiInfo wifiInfo) {
                ConnLog.warn(TAG, "onNetworkStateChanged 11, " + "\nwifiInfo: " + wifiInfo + ", \nnetworkInfo: " + networkInfo);
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    timeout.onResult(true);
                }
            }
        });
        tempReceiver.setStateListener(new WifiReceiver.StateListener() {
            @Override
            public void onWifiState(int newState) {
                // Wi-Fi turning off also ends the link, so it counts as success.
                if (newState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.w(TAG, "onStateChanged: Wifi disabled when we want to disconnected.");
                    timeout.onResult(true);
                }
            }
        });
        // Registering before disconnect() lets the listener see the resulting state change.
        tempReceiver.register(context);
        boolean disconnectRet = wifiManager.disconnect();
        Log.i(TAG, "disconnect: disconnect() return " + disconnectRet);
        // A refused disconnect is reported as false through the same timeout wrapper.
        if (!disconnectRet) {
            timeout.onResult(false);
        }
    }

    public interface ConnectCallback {
        /**
         * May throw RemoteException, which ConnectivityMonitor.onCoexist declares and passes on.
         */
        void onConnected() throws RemoteException;
        void onDisconnected();
        void onFailed();
    }

}
