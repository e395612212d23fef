/*
 * Converts connection, scan, advertising, payload and NFC model objects to and from JSON through
 * one shared Gson instance. That instance has a custom adapter registered for File fields. Each
 * typed method is a one-line delegate to the shared instance. Serialization follows the object's
 * runtime class, so the typed toJson overloads give the same output as toJson(Object) for the same
 * value. Parsing follows Gson rules: a null or empty string gives null, and malformed JSON throws
 * JsonSyntaxException. Nothing is caught here, so callers must handle that exception.
 */
package com.vivo.connbase.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.connect.transfer.FilePathAdapter;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.connect.transfer.Payload;
import com.vivo.obvezo.ble.model.AdvertiseOptions;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.connbase.ble.model.ScanInfo;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.CheckSessionResult;
import com.vivo.obvezo.connect.ConnectInfo;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.connect.ConnectParams;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionStatus;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.nfc.NfcTouchedInfo;
import com.vivo.obvezo.options.CommonOptions;

import java.io.File;

/**
 * Json utils
 */
public class JsonUtils {

  /**
   * 唯一的Gson对象，由于Gson的
   * 应该共用一个，没必要每一次都new
   */
  private static Gson gson = new GsonBuilder().registerTypeAdapter(File.class, new FilePathAdapter()).create();

  /**
   * Single-argument form always parses into RequestMessage; use the two-argument form for other
   * types.
   */
  public static RequestMessage fromJson(String json) {
    return gson.fromJson(json, RequestMessage.class);
  }

  /**
   * Generic parse into any class; generic type parameters of the target are not kept, because only
   * a Class is passed.
   */
  public static <T> T fromJson(String json, Class<T> clazz) {
    return gson.fromJson(json, clazz);
  }

  /**
   * toJson(AuthInfo) is read back by toAuthInfo. The other toJson overloads pair with their
   * to<Type> parsers in the same way.
   */
  public static String toJson(AuthInfo info) {
    return gson.toJson(info);
  }

  public static String toJson(CheckSessionResult result) {
    return gson.toJson(result);
  }

  public static String toJson(ConnectInfo info) {
    return gson.toJson(info);
  }

  public static String toJson(ConnectOptions options) {
    return gson.toJson(options);
  }

  public static String toJson(ConnectParams params) {
    return gson.toJson(params);
  }

  public static String toJson(ConnectionResult result) {
    return gson.toJson(result);
  }

  public static String toJson(ConnectionStatus status) {
    return gson.toJson(status);
  }

  public static String toJson(RequestMessage message) {
    return gson.toJson(message);
  }

  public static String toJson(AdvertiseOptions options) {
    return gson.toJson(options);
  }

  public static String toJson(Device device) {
    return gson.toJson(device);
  }

  public static String toJson(ScanInfo info) {
    return gson.toJson(info);
  }

  public static String toJson(ScanOptions options) {
    return gson.toJson(options);
  }

  public static String toJson(CommonOptions options) {
    return gson.toJson(options);
  }

  public static String toJson(PayloadTransferUpdate info) {
    return gson.toJson(info);
  }

  public static String toJson(Payload payload) {
    return gson.toJson(payload);
  }

  public static String toJson(NfcTouchedInfo info) {
    return gson.toJson(info);
  }

  /**
   * Catch-all for types without their own overload; a null argument yields the JSON text "null".
   */
  public static String toJson(Object obj) {
    return gson.toJson(obj);
  }

  /**
   * Bytes are written as a JSON array of signed numbers, e.g. {1, -1} becomes "[1,-1]".
   */
  public static String toJson(byte[] bytes) {
    return gson.toJson(bytes);
  }

  public static AdvertiseOptions toAdvertiseOptions(String json) {
    return gson.fromJson(json, AdvertiseOptions.class);
  }

  /**
   * Reverse of toJson(byte[]): "[1,-1]" parses back to {1, -1}.
   */
  public static byte[] toBytes(String json) {
    return gson.fromJson(json, byte[].class);
  }

  public static AuthInfo toAuthInfo(String json) {
    return gson.fromJson(json, AuthInfo.class);
  }

  public static CheckSessionResult toCheckSessionResult(String json) {
    return gson.fromJson(json, CheckSessionResult.class);
  }

  public static CommonOptions toCommonOptions(String json) {
    return gson.fromJson(json, CommonOptions.class);
  }

  public static ConnectInfo toConnectInfo(String json) {
    return gson.fromJson(json, ConnectInfo.class);
  }

  public static ConnectOptions toConnectOptions(String json) {
    return gson.fromJson(json, ConnectOptions.class);
  }

  public static ConnectParams toConnectParams(String json) {
    return gson.fromJson(json, ConnectParams.class);
  }

  public static Device toDevice(String json) {
    return gson.fromJson(json, Device.class);
  }

  /**
   * Parses into PayloadTransferUpdate, the counterpart of toJson(PayloadTransferUpdate).
   */
  public static PayloadTransferUpdate toAccountInfo(String json) {
    return gson.fromJson(json, PayloadTransferUpdate.class);
  }

  /**
   * Payload parsing also uses the shared instance, so any File fields are handled by the
   * registered adapter.
   */
  public static Payload toPayload(String json) {
    return gson.fromJson(json, Payload.class);
  }

  public static ScanInfo toScanInfo(String json) {
    return gson.fromJson(json, ScanInfo.class);
  }

  public static ScanOptions toScanOptions(String json) {
    return gson.fromJson(json, ScanOptions.class);
  }

  public static ConnectionResult toConnectionResult(String json) {
    return gson.fromJson(json, ConnectionResult.class);
  }

  public static ConnectionStatus toConnectionStatus(String json) {
    return gson.fromJson(json, ConnectionStatus.class);
  }
}
