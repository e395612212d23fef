/*
 * Caches Device objects keyed by their deviceId in a ConcurrentHashMap. addDevice and updateDevice
 * either insert a new entry or merge the new MAC and IP into the Device already cached, keeping
 * the old object. Other lookups go by id, or by a linear scan for a MAC. Missing ids give "" from
 * getMac and getRemoteIp instead of null.
 */
package com.vivo.obvezo.ble.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.obvezo.ConnLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceCache {

  private static final String LOG_TAG = "DeviceCache";
  /**
   * getDevices returns this live map, so callers' changes land in the cache directly.
   */
  private Map<String, Device> devices = new ConcurrentHashMap<>();

  public Map<String, Device> getDevices() {
    return devices;
  }

  /**
   * Clears the IP of each cached device only when isSuccess is true; false does nothing beyond
   * logging. The loop walks a snapshot map, but the Device objects are the cached ones, so the
   * cleared IPs land in the cache.
   */
  public void clearAllIpAddresses(boolean isSuccess) {
    ConnLog.debug(LOG_TAG, "removeAllDeviceCacheAre");
    Map<String, Device> copy = new ConcurrentHashMap<>();
    copy.putAll(devices);
    for (Device d : copy.values()) {
      if (isSuccess) {
        if (!TextUtils.isEmpty(d.getIpAddress())) {
          d.setIpAddress(null);
        }
      }
    }
  }

  public boolean addDevice(Device device) {
    // For a known id, the cached object is kept and only a non-empty MAC or IP that differs from
    // the cached one is copied onto it; all other fields of the new device are dropped. An empty
    // new IP leaves the cached IP untouched.
    if (containsId(device.getDeviceId())) {
      String mac = device.getMacAddress();
      String ip = device.getIpAddress();
      if ((!TextUtils.isEmpty(mac))) {

        Device old = devices.get(device.getDeviceId());
        if (old != null && (!TextUtils.equals(old
            .getMacAddress(), mac))) {
          ConnLog.debug(LOG_TAG,
              "addDevice cam changed, new cam:" + mac + ", dd:" + device.getDeviceId() + "device isSameOpenId()"+ device.isSameOpenId());
          old.setMacAddress(mac);
        }
      }
      if ((!TextUtils.isEmpty(ip))) {
        Device old = devices.get(device.getDeviceId());
        if (old != null && (!TextUtils.equals(old
            .getIpAddress(), ip))) {
          ConnLog.debug(LOG_TAG,
              "addDevice pi changed, new pi:" + ip + ", dd:" + device.getDeviceId()+ "device isSameOpenId()"+ device.isSameOpenId());
          old.setIpAddress(ip);
        }
      }

      // false means nothing was inserted, even if the MAC or IP was just updated; only a new id
      // gives true.
      return false;
    } else {
      ConnLog.debug(LOG_TAG, "addDevice DeviceCache:" + device);
      devices.put(device.getDeviceId(), device);
      return true;
    }
  }

  public boolean containsId(String id) {
    ConnLog.debug(LOG_TAG, "containsId = " + id);
    return devices.containsKey(id);
  }

  public void clear() {
    ConnLog.debug(LOG_TAG, "setDeviceCacheClear");
    devices.clear();
  }

  /**
   * Unlike addDevice, the cached IP is always overwritten, so an empty or null new IP wipes it
   * after a warning. The MAC is still replaced only when it is non-empty and differs from the
   * cached one.
   */
  public boolean updateDevice(Device device) {
    if (containsId(device.getDeviceId())) {
      String newMac = device.getMacAddress();
      String newIp = device.getIpAddress();
      Device oldDevice = devices.get(device.getDeviceId());
      if ((!TextUtils.isEmpty(newMac)) && oldDevice != null && (!TextUtils.equals(oldDevice
          .getMacAddress(), newMac))) {
        ConnLog.debug(LOG_TAG,
            "addDevice mac changed, new mac:" + newMac + ", deviceId:" + device
                .getDeviceId()+ "device isSameOpenId()"+ device.isSameOpenId());
        oldDevice.setMacAddress(newMac);
      }

      if (TextUtils.isEmpty(newIp)) {
        ConnLog.warn(LOG_TAG, "newIp is empty.");
      }

      if (oldDevice != null) {
        oldDevice.setIpAddress(newIp);
      }

      return false;
    } else {
      ConnLog.debug(LOG_TAG, "addDevice DeviceCache:" + device);
      devices.put(device.getDeviceId(), device);
      return true;
    }
  }

  /**
   * Linear scan over all devices. Passing null matches any device whose MAC is null, since
   * TextUtils.equals treats two nulls as equal.
   */
  public boolean containsMac(String macAddress) {
    for (Device device : devices.values()) {
      if (TextUtils.equals(macAddress, device.getMacAddress())) {
        return true;
      }
    }
    return false;
  }

  public Device getDevice(String id) {

    return devices.get(id);
  }

  @Nullable
  public Device findDeviceByMac(String mac) {
    for (Device device : devices.values()) {
      if (TextUtils.equals(mac, device.getMacAddress())) {
        return device;
      }
    }

    return null;
  }


  //device maybe null
  public String getMac(String id) {
    // An unknown id gives "", but a known device with no MAC gives null, so callers must handle
    // both.
    Device device = devices.get(id);
    if (device != null) {
      return device.getMacAddress();
    } else {
      ConnLog.warn(LOG_TAG, "Try to get mac with an id which is not exist.");
      return "";
    }
  }

  public String getRemoteIp(String id) {
    // As with getMac, an unknown id gives "" while a known device without an IP gives null.
    Device device = devices.get(id);
    ConnLog.info(LOG_TAG, "getRemote:" + device);
    if (device != null) {
      return device.getIpAddress();
    } else {
      ConnLog.warn(LOG_TAG, "Try to get remote ip with an id which is not exist.");
      return "";
    }
  }
}
