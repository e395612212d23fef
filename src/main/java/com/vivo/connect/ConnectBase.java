/*
 * Static entry point that lazily creates and caches one scene-sync object, one connect client and
 * one PC-share object, with every getter synchronized on the class so concurrent first calls share
 * a single instance. The static initializer sets the log prefix and level before any getter runs.
 * Only the connect client is rebuilt later: when it is requested with a different application
 * context, the old client is released and replaced.
 */
package com.vivo.connect;

import android.content.Context;
import android.util.Log;

import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.utils.Preconditions;
import androidx.annotation.NonNull;
import com.vivo.pcsuite.pcconnect.IPcShare;
import com.vivo.pcsuite.pcconnect.PcOtherShare;

public final class ConnectBase {

    /**
     * 20 * 1024 = 20480 bytes.
     */
    public static final int BUFFER_SIZE = 20 * 1024;//缓冲区大小   20KB

    private static final String TAG = "ConnectBase";

    private static ConnectClientImpl connectClient;
    private static ScenceSync mScenceSync;

    private static IPcShare mPcShare;

    static {
        // Runs once when the class loads, so logging is configured before the first getter logs;
        // release builds log at INFO and debug builds at VERBOSE.
        EasyLog.setPrefix("ConnSDK_");
        EasyLog.setLevel(BuildConfig.DEBUG ? Log.VERBOSE : Log.INFO);
        EasyLog.i(TAG, "SDK BUILD_TIME: " + BuildConfig.BUILD_TIME + "\nversionCode:" + BuildConfig.VERSION_CODE + "\nversionName:" + BuildConfig.VERSION_NAME);
    }


    public static synchronized ScenceSync getScenceSync(@NonNull Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        EasyLog.i(TAG, "getScenceSync:" + context);
        if (mScenceSync == null) {
            // Stores the caller's context as passed rather than its application context, and later
            // calls keep this first instance whatever context they pass.
            mScenceSync = new ScenceSyncImpl(context);
        }
        return mScenceSync;
    }


    /**
     * 获取连接客户端
     *
     * @param context ApplicationContext 上下文
     * @return ConnectClient 连接SDK接口10
     */
    public static synchronized ConnectClient getConnectionClient(@NonNull Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        Context appContext = context.getApplicationContext();
        EasyLog.i(TAG, "getConnectionClient:" + context + ", appContext:" + appContext);
        if (connectClient == null) {
            connectClient = new ConnectClientImpl(appContext);
        }
        if (connectClient.getContext() != null
                && !connectClient.getContext().equals(appContext)) {
            EasyLog.i(TAG, "not the same ApplicationContext");
            // The old client is released before the reference is dropped, so any caller still
            // holding it holds a released client.
            connectClient.release();
            connectClient = new ConnectClientImpl(appContext);
        }

        return connectClient;
    }

    /**
     * 获取PC分享接口
     *
     * @param context 上下文
     * @return IPcShare PC分享接口
     */
    public static synchronized IPcShare getPcShare(@NonNull Context context) {
        Preconditions.checkNotNull(context, "Context must not be null");
        Context appContext = context.getApplicationContext();
        EasyLog.i(TAG, "getPcShare:" + context + ", appContext:" + appContext);
        // Created once, from the application Context of the first call.
        if (mPcShare == null) {
            mPcShare = new PcOtherShare(appContext);
        }
        return mPcShare;
    }
}
