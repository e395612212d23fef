/*
 * Wraps a connect callback with an optional timeout that reports failure, plus an action that runs
 * before a disconnect or failure is passed on. Callers wrap the callback, then call setTimeout and
 * setSuccessAction, and later call startCounting to post the timeout task on the main looper. Each
 * of onConnected, onDisconnected and onFailed removes the pending timeout before forwarding, so a
 * real result cancels the timer. setTimeout must come before startCounting, because startCounting
 * posts the task that setTimeout builds.
 */
package wifi.connector;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import app.obvezo.ConnLog;

class ConnectWrapper implements WifiConnector.ConnectCallback
{
	private static final String TAG = "ConnectWrapper";
	private WifiConnector.ConnectCallback callback;
	private Handler handler;
	private Runnable successAction;
	private long timeoutMs;
	private Runnable timeoutTask;

	private ConnectWrapper(WifiConnector.ConnectCallback callback)
	{
		this.callback = callback;
		// The handler is bound to the main looper, so the timeout task runs on the main thread
		// whichever thread calls startCounting.
		this.handler = new Handler(Looper.getMainLooper());
	}

	static ConnectWrapper wrap(WifiConnector.ConnectCallback callback)
	{
		return new ConnectWrapper(callback);
	}

	ConnectWrapper setTimeout(long timeoutMs)
	{
		this.timeoutMs = timeoutMs;
		this.timeoutTask = new Runnable()
		{
			@Override
			public void run()
			{
				ConnLog.warn("ConnectWrapper", "Timeout triggered.");
				// Going through onFailed means a timeout runs the success action and reports
				// failure just as a real failure would.
				onFailed();
			}
		};
		return this;
	}

	ConnectWrapper setSuccessAction(Runnable successAction)
	{
		this.successAction = successAction;
		return this;
	}

	/**
	 * Stops the timeout and forwards the success to the callback.
	 */
	@Override
	public void onConnected() throws RemoteException
	{
		if(timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
		}
		if(callback != null)
		{
			callback.onConnected();
		}
	}

	/**
	 * Replacing the callback changes only where results are forwarded; with null, timeout removal
	 * and the success action still run.
	 */
	public void setCallback(WifiConnector.ConnectCallback callback) {
		this.callback = callback;
	}

	/**
	 * Clearing timeoutMs makes a later startCounting post nothing; the callback stays in place.
	 */
	public void cancel() {
		if(timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
		}
		timeoutMs = 0;
		successAction = null;
	}

	void startCounting()
	{
		if (timeoutMs > 0)
		{
			Log.i("ConnectWrapper", "startCounting: " + timeoutMs);
			handler.postDelayed(timeoutTask, timeoutMs);
			// Zeroing the delay keeps the task from being posted twice. With setTimeout(8000), the
			// first call posts the task for 8000 ms, and a second call finds 0 and only logs.
			timeoutMs = 0;
		}
		else
		{
			Log.w("ConnectWrapper", "startCounting: timeout is less than 0, maybe already start counting?");
		}
	}

	/**
	 * Runs the success action, stops the timeout
	 * and forwards the disconnect to the callback.
	 */
	@Override
	public void onDisconnected()
	{
		if(successAction != null) {
			successAction.run();
		}
		if(timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
		}
		if(callback != null) {
			callback.onDisconnected();
		}
	}

	/**
	 * Runs the success action, stops the timeout
	 * and forwards the failure to the callback.
	 */
	@Override
	public void onFailed()
	{
		if(successAction != null) {
			successAction.run();
		}
		if(timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
		}
		if(callback != null) {
			ConnLog.debug(TAG, "onFailed 11");
			callback.onFailed();
		}
	}
}
