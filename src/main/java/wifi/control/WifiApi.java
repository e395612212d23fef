/*
 * Gives simple access to WifiManager: it turns Wi-Fi on or off, reports the outcome through
 * ToggleCallback, and creates the connector and scanner when first asked. Each toggle checks the
 * current state first, then sets up a TimeoutWrapper with an 8000 ms limit, puts a state listener
 * on the one shared WifiReceiver, registers it, starts the timer and sends the request.
 * toggleToken and the receiver are shared by all toggles, so a newer toggle takes over the
 * listener and stops an older toggle's cleanup from unregistering it.
 */
package wifi.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.obvezo.ConnLog;
import app.wifi.scan.WifiScanner;
import wifi.connector.WifiConnector;

public class WifiApi
{
	private static final String TAG = "pcsuite_WifiApi";
	private Context context;
	private WifiConnector connector;
	private WifiReceiver receiver;
	private WifiScanner scanner;
	private WifiManager wifiManager;
	private Object toggleToken;
	
	@SuppressLint({ "WifiManagerPotentialLeak" })
	public WifiApi(Context paramContext)
	{
		
		if (paramContext == null)
			throw new NullPointerException("Context can't be null.");
		// Only the application context is kept, so the receiver registration and the lazily built
		// objects are tied to it.
		this.context = paramContext.getApplicationContext();
		this.wifiManager = ((WifiManager)this.context.getSystemService(Context.WIFI_SERVICE));
		ConnLog.info(TAG, "Wifi 11");
		this.receiver = new WifiReceiver(this.wifiManager);
		ConnLog.info(TAG, "Initialize: " + (this.context != null) + ", " + (this.wifiManager != null));
	}

	
	public WifiConnector getConnector()
	{
		// Built on the first call and returned again on later calls.
		if (this.connector == null)
			this.connector = new WifiConnector(this.context);
		return this.connector;
	}

	public void disable(ToggleCallback paramToggleCallback)
	{
		Log.i(TAG, "Disabling...");
		int stateVal = getWifiState();
		
		// Disabling counts as done: the callback gets true at once, and nothing is registered.
		if ((stateVal == WifiManager.WIFI_STATE_DISABLED)||(stateVal == WifiManager.WIFI_STATE_DISABLING))
		{
			Log.i(TAG, "disable: Current state already is disabled or disabling.");
			paramToggleCallback.onResult(true);
			return;
		}
		
		// The success action clears the listener and unregisters the receiver on every result,
		// including a timeout or a rejected request, while no later toggle has replaced it.
		final Object token = new Object();
		this.toggleToken = token;
		final TimeoutWrapper timeout = TimeoutWrapper.wrap(paramToggleCallback)
				.setSuccessAction(new Runnable()
				{
					@Override
					public void run()
					{
						if (WifiApi.this.toggleToken != token)
							return;
						WifiApi.this.receiver.setStateListener(null);
						WifiApi.this.receiver.unregister(context);
					}
				}).setTimeout(8000L);
		
		// Only the final DISABLED state ends the wait; DISABLING and other states are ignored
		// until the 8000 ms timeout.
		this.receiver.setStateListener(new WifiReceiver.StateListener(){
			
			@Override
			public void onWifiState(int stat)
			{
				if (stat == WifiManager.WIFI_STATE_DISABLED)
					timeout.onResult(true);
			}
		});
		
		// The receiver is registered and the timer started before the request, so a fast state
		// broadcast is not missed.
		this.receiver.register(this.context);
		timeout.startCounting();
		
		if (!this.wifiManager.setWifiEnabled(false))
			timeout.onResult(false);
	}

	public WifiScanner getScanner()
	{
		ConnLog.debug(TAG, "getScanner");
		if (this.scanner == null)
			this.scanner = new WifiScanner(this.context);
		return this.scanner;
	}
	
	public void enable(ToggleCallback paramToggleCallback)
	{
		Log.i(TAG, "Enabling...");
		// Only the fully enabled state short-circuits; a state still enabling goes on to send a
		// new request.
		if ((isWifiEnabled()))
		{
			Log.i(TAG, "enable: Current state already is enabled.");
			paramToggleCallback.onResult(true);
			return;
		}
		final Object token = new Object();
		// Example: if enable is followed by disable before it finishes, disable's token and
		// listener replace these, so this wrapper's later timeout still reports false but leaves
		// the receiver registered for disable.
		this.toggleToken = token;
		final TimeoutWrapper timeout = TimeoutWrapper.wrap(paramToggleCallback)
				.setSuccessAction(new Runnable()
				{
					@Override
					public void run()
					{
						if (WifiApi.this.toggleToken != token)
							return;
						WifiApi.this.receiver.setStateListener(null);
						WifiApi.this.receiver.unregister(context);
					}
				}).setTimeout(8000L);

		this.receiver.setStateListener(new WifiReceiver.StateListener()
		{
			@Override
			public void onWifiState(int paramInt)
			{
				if (paramInt == WifiManager.WIFI_STATE_ENABLED)
					timeout.onResult(true);
			}
		});
		this.receiver.register(this.context);
		timeout.startCounting();
		
		if (!this.wifiManager.setWifiEnabled(true))
			timeout.onResult(false);
	}

	/**
	 * Returns one of the WifiManager.WIFI_STATE_* constants, which disable compares against.
	 */
	public int getWifiState()
	{
		int i = this.wifiManager.getWifiState();
		Log.i(TAG, "getState: " + i);
		return i;
	}

	public boolean isWifiEnabled()
	{
		boolean bool = this.wifiManager.isWifiEnabled();
		Log.i(TAG, "isEnabled: " + bool);
		return bool;
	}

	public interface ToggleCallback
	{
		void onResult(boolean paramBoolean);
	}
}
