/*
 * Declares the contract for advertising keyed by a string session id. It covers starting
 * advertising on a numbered channel, optionally with pin and encrypted data, and stopping it. It
 * covers looking up all, advertising and pending sessions, and keeping AdvertiseCallback objects
 * per id. It also records a resolved address per session and holds alarm listeners by address.
 */
package com.vivo.obvezo.ble.model;

import android.app.AlarmManager;
import android.bluetooth.le.AdvertiseCallback;

import androidx.annotation.Nullable;

import java.util.List;

public interface AdvertiseManager {

  //BLE
  int CHANNEL_LE = 0;
  //WLAN
  int CHANNEL_WLAN = 1;
  /**
   * Value 2 stands for both transports; UseCaseSwitcher.addService puts a service with this
   * channel into both its BLE and its WLAN sets.
   */
  int CHANNEL_LE_WLAN = 2;
  int CHANNEL_RESERVED = 3;

  /**
   * NFC is 4, skipping the reserved value 3.
   */
  int CHANNEL_NFC = 4;

  List<AdvertiseSession> getSessions();

  boolean isAdvertising();

  int startAdvertising(int channel, String sd, String myName, AdvertiseOptions adOptions);

  void stopAdvertising(String sd);

  @Nullable
  AdvertiseSession findSession(String sd);


  List<AdvertiseSession> getAdvertisingSessions();

  List<AdvertiseSession> getPendingSessions();

  List<AdvertiseCallback> getAllCallbacks();

  AdvertiseCallback getCallbackForId(String sd);

  AdvertiseCallback getCallback(String sd);

  AdvertiseCallback takeCallback(String sd);

  void addCallback(String sd, AdvertiseCallback callbackForId);

  void removeCallback(String sd, AdvertiseCallback advertiseCallback);

  @Nullable
  AdvertiseSession getSession(String sd);

  int startAdvertisingWithData(int channel, String sd, String myName,
      AdvertiseOptions adOptions, String plainPinCode, String encrypted);

  String resolveAddress(String sd);

  void setSessionAddress(String sd, String address);

  AlarmManager.OnAlarmListener scheduleAlarm(String address, AlarmManager.OnAlarmListener listener);

  AlarmManager.OnAlarmListener getAlarm(String address);


}
