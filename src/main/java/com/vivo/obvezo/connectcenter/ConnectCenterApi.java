/*
 * Abstract ApiBase subclass for IConnectCenterService; create logs a fixed SDK version string and
 * returns a new ConnectCenterImpl.
 */
package com.vivo.obvezo.connectcenter;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

public abstract class ConnectCenterApi extends ApiBase implements IConnectCenterService
{
	public static final String TAG = "ConnectCenterApi";

	public static ConnectCenterImpl create(Context context)
	{
		LogUtil.i(TAG, "sdk version is 1.0.9.17");
		return new ConnectCenterImpl(context);
	}


	public ConnectCenterApi(Context context)
	{
		super(context);
	}



}
