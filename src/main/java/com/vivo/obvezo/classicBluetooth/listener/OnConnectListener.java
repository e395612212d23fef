package com.vivo.obvezo.classicBluetooth.listener;

import com.vivo.handoff.core.bluetooth.BtConnectState;

/**
 * Source is passed to onError and names which of the CONNECT, ACCEPT or MANAGE paths reported the
 * failure.
 */
public interface OnConnectListener
{
  enum Source
  {
    CONNECT,
    ACCEPT,
    MANAGE;
  }

  /**
   * connect state is changed
   * @param mac bt mac
   * @param state state  {@link com.vivo.handoff.core.bluetooth.BtConnectState}
   */
  void onStateChanged(String mac,@BtConnectState int state);

  void onError(String mac, Exception e,Source source);
}
