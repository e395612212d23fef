/*
 * Builds android.os.Message replies whose data bundle always holds a version int under "ver" and a
 * result code under "res". Each public method starts from createBundle and sets "res". It adds an
 * optional payload, either a throwable under "exc" or a nested bundle under "extra". wrapMessage
 * then attaches the bundle to a Message taken from the platform pool.
 */
package com.vivo.connbase.ipc;

import android.os.Bundle;
import android.os.Message;

import com.vivo.obvezo.messaging.ResponseMessageFactory;

public class ResponseMessageFactoryImpl implements ResponseMessageFactory {
  private static final int VERSION = 1;

  private Bundle createBundle() {
    Bundle bundle = new Bundle();
    bundle.putInt("ver", 1);
    return bundle;
  }

  private Message wrapMessage(Bundle bundle) {
    // Message.obtain reuses a pooled instance, so the receiver should not keep the message after
    // handling it.
    Message msg = Message.obtain();
    msg.setData(bundle);
    return msg;
  }

  @Override
  public Message createEmptyMessage() {
    Bundle bundle = createBundle();
    // A result code of 0 marks success; createBundleMessage uses the same value.
    bundle.putInt("res", 0);
    return wrapMessage(bundle);
  }

  @Override
  public Message createErrorMessage(int resCode, Throwable throwable) {
    Bundle bundle = createBundle();
    bundle.putInt("res", resCode);
    // Stored with putSerializable because Throwable implements Serializable.
    bundle.putSerializable("exc", throwable);
    return wrapMessage(bundle);
  }

  @Override
  public Message createBundleMessage(Bundle bundle) {
    Bundle newBundle = createBundle();
    newBundle.putInt("res", 0);
    newBundle.putBundle("extra", bundle);
    return wrapMessage(newBundle);
  }
}
