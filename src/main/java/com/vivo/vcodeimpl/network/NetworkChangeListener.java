/*
 * Delivers network type changes to registered listeners. One ConnectivityReceiver starts with the
 * current network type and registers for connectivity broadcasts when the first listener is added.
 * On each broadcast it reads the type again, and only when the type has changed does it store the
 * new value and notify listeners. Each listener gets a Bundle with the type under "network_type",
 * passed on a ThreadPoolManager task. Adding and notifying both lock the listener set.
 */
package com.vivo.vcodeimpl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.dispatch.ThreadPoolManager;

import java.util.HashSet;

public interface NetworkChangeListener {

  void onNetworkChanged(@NonNull Bundle data);

  class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = TagUtil.getTag(ConnectivityReceiver.class);
    /**
     * Created when the class loads. The constructor reads the network type from
     * TrackerConfigImpl's context at that moment, so the first broadcast is compared against that
     * type.
     */
    private static ConnectivityReceiver INSTANCE = new ConnectivityReceiver();
    private final HashSet<NetworkChangeListener> listeners = new HashSet<>();
    private boolean registered;
    private int networkType;

    private ConnectivityReceiver() {
      networkType = NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext());
    }

    static ConnectivityReceiver getInstance() {
      return INSTANCE;
    }

    private void registerConnectivityReceiver() {
      registered = true;
      IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
      filter.setPriority(1000);
      Context context = TrackerConfigImpl.getInstance().getContext();
      context.registerReceiver(this, filter);
    }

    /**
     * Returns false for a listener already in the HashSet. Only a newly added listener can cause
     * registration, and because registered is checked and set under the set's lock, the receiver
     * registers at most once.
     */
    boolean addListener(NetworkChangeListener listener) {
      synchronized (listeners) {
        boolean add = listeners.add(listener);
        if (add && !registered) {
          registerConnectivityReceiver();
        }
        return add;
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      int tmpType = NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext());
      // Example: if the stored type is 3 and the broadcast still reads 3, nothing is logged or
      // dispatched; if it reads 5, 5 is stored and listeners are told.
      if (tmpType == networkType) {
        // there is no network type change, reject it
        return;
      }

      networkType = tmpType;
      LogUtil.logInfoChunked(TAG, "on connectivity changed " + networkType);
      // A final copy is needed so the Runnable can use the type on a pool thread instead of the
      // broadcast thread.
      final int type = tmpType;
      ThreadPoolManager.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          Bundle data = new Bundle(1);
          data.putInt("network_type", type);
          // Callbacks run while the set's lock is held, so addListener from another thread waits
          // until every listener has been called; all listeners share one Bundle.
          synchronized (listeners) {
            for (NetworkChangeListener listener : listeners) {
              listener.onNetworkChanged(data);
            }
          }
        }
      });
    }
  }
}
