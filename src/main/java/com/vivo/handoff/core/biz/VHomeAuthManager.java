/*
 * Watches the smart-home provider's widget URI, reloads the bound device list whenever that URI
 * changes, and caches the authorization state the provider reports. registerListener has to run
 * first, because it stores the context that initProvider and queryAuthState depend on; without it,
 * both return early. initProvider only checks that the provider can be acquired, then queries the
 * state once.
 */
package com.vivo.handoff.core.biz;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.manager.BoundDeviceManager;

/**
 * Follows the smart-home app's authorization of its devices (its provider
 * content://com.vivo.vhome.db.info): when it changes, the bound list is read again.
 */
public class VHomeAuthManager {
    private static final String TAG = "VHomeAuthManager";
    private static final String AUTHORITY = "com.vivo.vhome.db.info";
    private static final Uri AUTH_URI = Uri.parse("content://" + AUTHORITY + "/widget");
    private static final VHomeAuthManager INSTANCE = new VHomeAuthManager();
    private Context mContext;
    private Handler mHandler;
    /**
     * Holds -1 until a query returns a row, then the integer in that row's first column.
     */
    private volatile int mAuthState = -1;

    public static VHomeAuthManager getInstance() {
        return INSTANCE;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void registerListener(Context context, final BoundDeviceManager boundDeviceManager) {
        mContext = context;
        // notifyForDescendants is true, so changes under sub-paths of the widget URI also trigger
        // a refresh; callbacks run on the main thread.
        context.getContentResolver().registerContentObserver(AUTH_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        if (boundDeviceManager != null) {
                            boundDeviceManager.refreshBoundDevices();
                        }
                    }
                });
    }

    /** True once the smart-home provider is there; ConnectCenterManager retries until then. */
    public boolean initProvider(Handler handler) {
        mHandler = handler;
        if (mContext == null) {
            return false;
        }
        // An unstable client is acquired only to test whether the provider exists, then closed at
        // once; null means the provider is not available yet.
        ContentProviderClient client = mContext.getContentResolver().acquireUnstableContentProviderClient(AUTHORITY);
        if (client == null) {
            return false;
        }
        client.close();
        queryAuthState();
        return true;
    }

    /** Reads the authorization state the smart-home app reports (first column of its first row). */
    public void queryAuthState() {
        if (mContext == null) {
            return;
        }
        try (Cursor cursor = mContext.getContentResolver().query(AUTH_URI, null, null, null, null)) {
            // A null or empty cursor leaves the previous state unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                mAuthState = cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // Provider errors are logged and the cached state is kept.
            EasyLog.e(TAG, "queryAuthState", e);
        }
    }
}
