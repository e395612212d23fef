/*
 * Holds one process-wide set of discovery engines for NFC, BLE and WLAN, all built from the App
 * context when the singleton is first used. A caller can pick an engine directly by channel
 * number, where channel 2 looks up the peer's IP and MAC to choose. A caller can also pick by a
 * service id registered earlier with addService, which uses the per-transport id sets.
 */
package com.vivo.obvezo.discovery;

import android.content.Context;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.discovery.LeDiscoveryUseCaseImpl;
import com.vivo.connbase.ble.discovery.WlanDiscoveryUseCase;
import com.vivo.connbase.nfc.NfcDiscoveryUseCaseImpl;

import java.util.HashSet;

public class UseCaseSwitcher {
  private static final String LOG_TAG = "UseCaseSwitcher";

  /**
   * Service ids registered per transport; getDiscoveryUseCase checks them in the order NFC, WLAN,
   * BLE.
   */
  private HashSet<String> nfcServices = new HashSet<>();
  private HashSet<String> leServices = new HashSet<>();
  private HashSet<String> wlanServices = new HashSet<>();

  /**
   * The holder class is initialised on the first getInstance call, so the engines are built lazily
   * and once.
   */
  private static class SingletonHolder {
    private static final UseCaseSwitcher INSTANCE = new UseCaseSwitcher(App.getInstance());
  }

  public static UseCaseSwitcher getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public DiscoveryEngine getBleUseCase() {
    return bleUseCase;
  }

  public DiscoveryEngine chooseDiscoveryUseCase(@ProtocolTypeAnnotation int channel, String sd,
      String dd) {
    ConnLog.info(LOG_TAG, "chooseDiscoveryUsercase channel:" + channel + ", sd:" + sd + ", dd:" + dd);
    // The session is opened before the switch for every channel, invalid ones included; only the
    // channel 2 branch then sets its channel.
    ConnectionSession session = App.getInstance().getConnectionManager().openSession(dd, sd);
    switch (channel) {
      case 0: // BLE
        ConnLog.info(LOG_TAG, "getDiscoveryUseCase, ble");
        return getBleUseCase();
      case 1: // WLAN
        ConnLog.info(LOG_TAG, "getDiscoveryUseCase, wlan");
        return getWlanUseCase();
      case 2: // BLE or WLAN

        // With no cached device, or one with neither an IP nor a MAC, the case breaks out and the
        // method returns null.
        Device device = App.getInstance().getCapabilityHelper().getDevice(dd);
        if (device == null) {
          ConnLog.warn(LOG_TAG, "device is null.");
        } else {
          String remoteMac = device.getMacAddress();
          String remoteIp = device.getIpAddress();
          ConnLog.info(LOG_TAG, "mac:" + AddressMasker.maskMacAddress(remoteMac) + ", ip:" + AddressMasker
              .maskIpAddress(remoteIp));
          //Prefer to use WLAN as transport channel.
          if (!TextUtils.isEmpty(remoteIp)) {
            ConnLog.info(LOG_TAG, "choose wlanDiscoveryUseCase");
            session.setChannel(1);
            return getWlanUseCase();
          } else if (!TextUtils.isEmpty(remoteMac)) {
            session.setChannel(0);
            ConnLog.info(LOG_TAG, "choose leDiscoveryUseCase");
            return getBleUseCase();
          } else {
            ConnLog.warn(LOG_TAG, "ip and mac are both null.");
          }
        }
        break;
      case 4: // NFC
        ConnLog.info(LOG_TAG, "getDiscoveryUseCase, nfc");
        return getNfcUseCase();
      default:
        ConnLog.warn(LOG_TAG, "not a valid channel, return null");
    }
    return null;
  }

  /**
   * Channel 2 registers the id in both the WLAN and BLE sets. Channel 3 and unknown values
   * register nothing, so getDiscoveryUseCase later falls back to BLE for them.
   */
  public void addService(int channel, String sd) {
    switch (channel) {
      case 0: // BLE
        addLeService(sd);
        break;
      case 2: // BLE or WLAN
        addWlanService(sd);
        addLeService(sd);
        break;
      case 4: // NFC
        addNfcService(sd);
        break;
      case 1: // WLAN
        addWlanService(sd);
        break;
      default:
        break;
    }
  }

  public void addLeService(String sd) {
    ConnLog.info(LOG_TAG, "addLeService:" + sd);
    leServices.add(sd);
  }

  public NfcDiscoveryUseCaseImpl getNfcUseCase() {
    return nfcUseCase;
  }

  public void addNfcService(String sd) {
    ConnLog.info(LOG_TAG, "addNfcService:" + sd);
    nfcServices.add(sd);
  }

  public WlanDiscoveryUseCase getWlanUseCase() {
    return wlanUseCase;
  }

  public void addWlanService(String sd) {
    ConnLog.info(LOG_TAG, "addWlanService:" + sd);
    wlanServices.add(sd);
  }

  /**
   * All three engines are created at once, whichever channels are later used.
   */
  private UseCaseSwitcher(Context context) {
    nfcUseCase = new NfcDiscoveryUseCaseImpl(context);
    bleUseCase = new LeDiscoveryUseCaseImpl(context);
    wlanUseCase = new WlanDiscoveryUseCase(context);
  }

  private NfcDiscoveryUseCaseImpl nfcUseCase;
  private DiscoveryEngine bleUseCase;
  private WlanDiscoveryUseCase wlanUseCase;

  /**
   * Precedence is NFC, then WLAN, then BLE, and unknown ids also get BLE. For example, a channel 2
   * service sits in both the WLAN and BLE sets and so resolves to WLAN.
   */
  public DiscoveryEngine getDiscoveryUseCase(String sd) {
    ConnLog.info(LOG_TAG, "getDiscoveryUseCase:" + sd);
    if (nfcServices.contains(sd)) {
      ConnLog.info(LOG_TAG, "getDiscoveryUseCase, nfc");
      return nfcUseCase;
    }
    if (wlanServices.contains(sd)) {
      ConnLog.info(LOG_TAG, "getDiscoveryUseCase, wlan");
      return wlanUseCase;
    }
    if (leServices.contains(sd)) {
      ConnLog.info(LOG_TAG, "getDiscoveryUseCase, ble");
      return bleUseCase;
    }
    return bleUseCase;
  }

  /**
   * For a channel 2 service this alone changes nothing, since the WLAN set still wins; removing
   * only the WLAN entry switches the result to BLE.
   */
  public void removeLeService(String sd) {
    ConnLog.info(LOG_TAG, "removeLeService:" + sd);
    leServices.remove(sd);
  }

  public void removeNfcService(String sd) {
    ConnLog.info(LOG_TAG, "removeNfcService:" + sd);
    nfcServices.remove(sd);
  }

  public void removeWlanService(String sd) {
    ConnLog.info(LOG_TAG, "removeWlanService:" + sd);
    wlanServices.remove(sd);
  }
}
