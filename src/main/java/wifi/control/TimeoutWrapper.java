/*
 * Applies the same timeout pattern to toggle callbacks. setTimeout builds a task that reports
 * false, startCounting posts it on the main looper, and onResult runs the success action, removes
 * the pending task and forwards the value. onResult has no once-only guard, so each call runs the
 * action and forwards again.
 */
package wifi.control;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TimeoutWrapper implements WifiApi.ToggleCallback
{
	private static final String TAG = "CommonWrapper";
	private WifiApi.ToggleCallback callback;
	private Handler handler;
	private Runnable successAction;
	private long timeoutMs;
	private Runnable timeoutTask;
	private TimeoutWrapper(WifiApi.ToggleCallback paramToggleCallback)
	{
	
		this.callback = paramToggleCallback;
		this.handler = new Handler(Looper.getMainLooper());
	
	}

	public static TimeoutWrapper wrap(WifiApi.ToggleCallback paramToggleCallback)
	{
		return new TimeoutWrapper(paramToggleCallback);
	}

	public TimeoutWrapper setTimeout(long paramLong)
	{
		this.timeoutMs = paramLong;
		this.timeoutTask = new Runnable()
		{
			@Override
			public void run()
			{
				Log.w("CommonWrapper", "Timeout triggered.");
				// A timeout is reported as a false result, through the same cleanup path as a real
				// result.
				onResult(false);
			}
		};
		return this;
	}

	public TimeoutWrapper setSuccessAction(Runnable paramRunnable)
	{
		this.successAction = paramRunnable;
		return this;
	}

	public void startCounting()
	{
		if (this.timeoutMs > 0L)
		{
			Log.i("CommonWrapper", "startCounting: " + this.timeoutMs);
			this.handler.postDelayed(this.timeoutTask, this.timeoutMs);
			// Resetting the delay to 0 means a repeated call logs a warning instead of posting a
			// second task.
			this.timeoutMs = 0L;
			return;
		}
		Log.w("CommonWrapper", "startCounting: timeout is less than 0, maybe already start counting?");
	}

	@Override
	public void onResult(boolean paramBoolean)
	{
		if (this.successAction != null)
			this.successAction.run();
		if (this.timeoutTask != null)
			this.handler.removeCallbacks(this.timeoutTask);
		if (this.callback != null)
			this.callback.onResult(paramBoolean);
	}
}
