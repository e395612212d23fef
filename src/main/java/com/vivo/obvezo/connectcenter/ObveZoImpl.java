/*
 * Forwards each ObveZo call to the remote ObveZo service, reached through a ConnectCenterTask that
 * supplies the client. The two queries call run() directly and return what the task wrote into
 * captured holders. Binding, unbinding, order and observer calls are submitted to ApiBase's
 * single-thread executor, so they run in submission order and report through callbacks. mObserver
 * records the observer last registered successfully.
 */
package com.vivo.obvezo.connectcenter;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ObveZoImpl extends ObveZoApi
{
	private static final String TAG = "ObveZoImpl";
	/**
	 * Volatile because the executor thread writes it and the calling thread reads it in
	 * setCallbackObserver.
	 */
	private volatile IObveZoObserver mObserver;
	private final Context mContext;

	public ObveZoImpl(Context context)
	{
		super(context);
		mContext = context;
	}

	@Override
	public IBinder asBinder()
	{
		// Returns null when no service client is available yet.
		IConnCenterClient client = ConnectCenterConnection.getInstance(mContext).getConnectCenterService();
		return client == null ? null : client.asBinder();
	}

	@Override
	public List<BoundDeviceInfo> getAllBoundDevice() throws RemoteException
	{
		LogUtil.e(TAG, "getAllBoundDevice");
		// Stays empty if the remote side returned null or the task never reached
		// callConnectCenterMethod.
		final List<BoundDeviceInfo> devInfos = new ArrayList<>();
		new ConnectCenterTask<String>(mContext)
		{
			@Override
			public void callConnectCenterMethod(IConnCenterClient client, String param) throws RemoteException
			{
				LogUtil.e(TAG, "callConnectCenterMethod start");
				List<BoundDeviceInfo> infoList = client.getObveZoService().getAllBoundDevice();
				if(null != infoList)
				{
					devInfos.addAll(infoList);
				}
				LogUtil.e(TAG, "callConnectCenterMethod end");
			}

			@Override
			public void callError() throws RemoteException
			{
				LogUtil.e(TAG, "callError: getAllBoundDevice");
			}
		}.run();
		LogUtil.e(TAG,"return");
		return devInfos;
	}

	@Override
	public String getMacByDeviceId(final String deviceId) throws RemoteException
	{
		LogUtil.i(TAG, "getMacByDeviceId");
		// One-element array used as a holder the anonymous class can write to. A null or empty
		// remote MAC becomes "", but the slot stays null if callConnectCenterMethod never runs.
		final String[] resList = new String[1];
		new ConnectCenterTask<String>(mContext)
		{
			@Override
			public void callConnectCenterMethod(IConnCenterClient client, String param) throws RemoteException
			{
				String mac = client.getObveZoService().getMacByDeviceId(deviceId);
				if(TextUtils.isEmpty(mac))
				{
					resList[0] = "";
				}
				else
				{
					resList[0] = mac;
				}
			}

			@Override
			public void callError() throws RemoteException
			{
				LogUtil.e(TAG, "callError: getMacByDeviceId");
			}
		}.run();
		LogUtil.i(TAG,"return");
		return resList[0];
	}

	@Override
	public void checkAndBindDevice(final String deviceId, final ICallbackResult callback) throws RemoteException
	{
		// Returns at once; the outcome reaches the caller only through callback, from the executor
		// thread.
		mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback)
		{
			@Override
			public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult param) throws RemoteException
			{
				client.getObveZoService().checkAndBindDevice(deviceId, callback);
			}

			@Override
			public void callError() throws RemoteException
			{
				if(null != callback)
				{
					// Failure is reported with code -1; onDeviceOrderChange uses -2 instead.
					callback.onCallbackResult(-1, "绑定服务失败");
				}
			}
		});
	}

	@Override
	public void unbindDevice(final String deviceId, final ICallbackResult callback) throws RemoteException
	{
		mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback)
		{
			@Override
			public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult param) throws RemoteException
			{
				client.getObveZoService().unbindDevice(deviceId, callback);
			}

			@Override
			public void callError() throws RemoteException
			{
				LogUtil.e(TAG, "callError: unbindDevice");
				if(null != callback)
				{
					callback.onCallbackResult(-1, "绑定服务失败");
				}
			}
		});

	}

	@Override
	public void onDeviceOrderChange(final List<String> deviceIds, final ICallbackResult callback)
	{
		LogUtil.i(TAG, "onDeviceOrderChange");
		mExecutorService.submit(new ConnectCenterTask<ICallbackResult>(mContext, callback)
		{
			@Override
			public void callConnectCenterMethod(IConnCenterClient client, ICallbackResult param) throws RemoteException
			{
				client.getObveZoService().onDeviceOrderChange(deviceIds, callback);
			}

			@Override
			public void callError() throws RemoteException
			{
				LogUtil.e(TAG, "callError: onDeviceOrderChange");
				if(null != callback)
				{
					callback.onCallbackResult(-2, "");
				}
			}
		});
	}

	@Override
	public void setCallbackObserver(final IObveZoObserver observer) throws RemoteException
	{
		// The comparison is by reference, so registering the same observer again sends nothing.
		if (mObserver != observer)
		{
			mExecutorService.submit(new ConnectCenterTask<IObveZoObserver>(mContext, observer)
			{
				@Override
				public void callConnectCenterMethod(IConnCenterClient client, IObveZoObserver param) throws RemoteException
				{
					LogUtil.i(TAG, "[callConnectCenterMethod] start");
					// A null client is only logged, and mObserver is still updated below.
					if(null == client)
					{
						LogUtil.i(TAG, "client is null");
					}
					else
					{
						LogUtil.i(TAG, "client is not null");
						client.getObveZoService().setCallbackObserver(param);
					}
					LogUtil.i(TAG, "[callConnectCenterMethod] end");

					// Recorded after the remote call, so an exception thrown by that call leaves
					// the previous observer in place.
					mObserver = observer;
				}

				@Override
				public void callError() throws RemoteException
				{
					LogUtil.e(TAG, "callError: setCallbackObserver");
					// Clearing to null lets the next call with any non-null observer pass the
					// check and try again.
					mObserver = null;
				}
			});
		}
	}
}
