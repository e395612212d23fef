package com.vivo.vcodeimpl.network;

public class NetworkChangeRegistrar {

  /**
   * Returns false for null; otherwise returns whether the shared receiver newly added the
   * listener.
   */
  public static boolean register(NetworkChangeListener listener) {
    if (listener == null) {
      return false;
    }
    return NetworkChangeListener.ConnectivityReceiver.getInstance().addListener(listener);
  }
}
