/*
 * Receives Wi-Fi and connectivity broadcasts and passes each to one of four optional listeners,
 * which are set through setters. A registered flag makes repeated register or unregister calls do
 * nothing. Every branch in onReceive skips the sticky broadcast that is replayed on registration,
 * so listeners only hear about changes that happen after register. Listener fields are read when a
 * broadcast arrives, so swapping or clearing one sends later events elsewhere.
 */
package wifi.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import app.obvezo.ConnLog;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver
{
	private static final String TAG = "pcsuite_WifiReceiver";
	private static final String VIVO_WIFI_NET_COEXIST_AVAILABLE_ACTION = "vivo_wifi_netcoexist_available";
	/**
	 * Each kind holds one listener at a time; its setter replaces the previous one, and null turns
	 * it off.
	 */
	CoexistListener coexistListener;
	ConnectionListener connectionListener;
	ScanListener scanListener;
	StateListener stateListener;
	private WifiManager wifiManager;
	private boolean registered = false;

	public WifiReceiver(WifiManager wifiManager)
	{
		ConnLog.info(TAG, "WifiReceiver (manager!=null): " + (wifiManager != null));
		this.wifiManager = wifiManager;
	}

	/**
	 * Five actions: Wi-Fi state, network state, connectivity, the coexist action and scan results.
	 */
	private IntentFilter buildFilter()
	{
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		localIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		localIntentFilter.addAction(VIVO_WIFI_NET_COEXIST_AVAILABLE_ACTION);
		localIntentFilter.addAction("android.net.wifi.SCAN_RESULTS");
		return localIntentFilter;
	}

	public void register(Context context)
	{
		if (context == null)
		{
			Log.e(TAG, "register: Context can't be null.");
			return;
		}

		if(!registered) {
			// Registration goes through the application context, and unregister uses the same
			// context, so the two calls act on the same registration.
			context.getApplicationContext().registerReceiver(this, buildFilter());
			registered = true;
		}
	}

	public void setCoexistListener(CoexistListener coexistListener)
	{
		this.coexistListener = coexistListener;
	}

	public void setConnectionListener(ConnectionListener connectionListener)
	{
		this.connectionListener = connectionListener;
	}

	public void setScanListener(ScanListener scanListener)
	{
		this.scanListener = scanListener;
	}

	public void setStateListener(StateListener stateListener)
	{
		this.stateListener = stateListener;
	}

	public void unregister(Context context)
	{
		if (context == null)
		{
			Log.e(TAG, "unregister: Context can't be null.");
			return;
		}

		if(registered) {
			try {
				context.getApplicationContext().unregisterReceiver(this);
			} catch (IllegalStateException ignored) {
			}
			// The flag is cleared even when the exception is caught, so a later register registers
			// again.
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Without this check, registering would at once deliver the stored last state; WifiApi
		// would then react to the state before its request.
		boolean isSticky = isInitialStickyBroadcast();
		ConnLog.info(TAG, "onReceive: action=" + action + ", isSticky=" + isSticky);

		if("android.net.wifi.WIFI_STATE_CHANGED".equals(action) && !isSticky)
		{
			// A missing extra turns into WIFI_STATE_UNKNOWN, which matches no state that WifiApi
			// waits for.
			int newState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
			ConnLog.info(TAG, "onReceive: newState=" + newState);
			if(stateListener != null) {
				stateListener.onWifiState(newState);
			}
		}

		if("android.net.wifi.STATE_CHANGE".equals(action) && !isSticky)
		{
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
			// The network info comes from the broadcast, but the WifiInfo is read fresh from the
			// manager when the broadcast arrives.
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(connectionListener != null) {
				connectionListener.onConnectionChanged(networkInfo, wifiInfo);
			}
		}

		if("android.net.conn.CONNECTIVITY_CHANGE".equals(action) && !isSticky)
		{
			// Only Wi-Fi connectivity changes are forwarded
			int netType = intent.getIntExtra("networkType", -1);
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(netType == ConnectivityManager.TYPE_WIFI) {
				if(coexistListener != null) {
					try {
						// Wi-Fi connectivity changes go to the coexist listener, not the
						// connection listener; a RemoteException is printed and not rethrown, so
						// the later branches still run.
						coexistListener.onCoexist(networkInfo, wifiInfo);
					} catch(RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if(VIVO_WIFI_NET_COEXIST_AVAILABLE_ACTION.equals(action) && !isSticky)
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ConnLog.info(TAG, "onReceive VIVO_WIFI_NET_COEXIST_AVAILABLE_ACTION: " + "wifiInfo=" + wifiInfo);
			if(coexistListener != null) {
				try {
					// This action carries no network info, so the listener gets null for it and
					// only the current WifiInfo.
					coexistListener.onCoexist(null, wifiInfo);
				} catch(RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		if("android.net.wifi.SCAN_RESULTS".equals(action) && !isSticky)
		{
			List<ScanResult> results = wifiManager.getScanResults();
			ConnLog.info(TAG, "onReceive: Scan result size: " + (results == null ? "null" : results.size()));
			if(scanListener != null) {
				// The list is passed on as getScanResults returned it; the log handles null, and
				// the listener gets the same value.
				scanListener.onScanResults(results);
			}
		}
	}

	public interface CoexistListener
	{
		/**
		 * May throw RemoteException; onReceive catches and prints it.
		 */
		void onCoexist(@Nullable NetworkInfo networkInfo, @Nullable WifiInfo wifiInfo) throws RemoteException;
	}

	public interface ConnectionListener
	{
		void onConnectionChanged(@Nullable NetworkInfo networkInfo, @Nullable WifiInfo wifiInfo);
	}

	public interface ScanListener
	{
		void onScanResults(List<ScanResult> list);
	}

	public interface StateListener
	{
		void onWifiState(int paramInt);
	}
}
