/*
 * Keeps a map of local radio and setting states and pushes each change to registered listeners,
 * while also relaying bound-device events and requests between callers and an ObveZoImpl service
 * handle. init posts doInit to the work handler, which seeds every state, registers the broadcast,
 * settings, NFC, WLAN and screen listeners, then creates the service handle and sets its observer;
 * release undoes this. Each state source writes deviceStates before notifying, so getDeviceState
 * already returns the new value when listeners run on the executor. Unbind, sort and MAC requests
 * report back on the callback handler, while checkAndBindDevice calls its callback directly inside
 * the service reply.
 */
package com.vivo.handoff.setting.center.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.obvezo.connectcenter.ObveZoApi;
import com.vivo.obvezo.connectcenter.ObveZoImpl;
import com.vivo.obvezo.connectcenter.ICallbackResult;
import com.vivo.obvezo.connectcenter.IObveZoObserver;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;
import com.vivo.easy.logger.L;
import com.vivo.handoff.connectbase.connect.device.wlan.WlanBroadcastReceiverHelper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.callback.CallbackHelper;
import com.vivo.handoff.core.executor.AppContext;
import com.vivo.handoff.setting.core.nfc.INfcControl;
import com.vivo.handoff.setting.core.nfc.VivoNfcAdapter;
import com.vivo.handoff.setting.core.screen.ScreenChangeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton that tracks the on/off state of local radios and settings in deviceStates and relays
 * bound-device events from ObveZoImpl. Listener dispatch runs on the AppContext executor, and
 * single-shot result callbacks are posted to the callback handler. Both listener lists are guarded
 * by their own monitors.
 */
public class ConnectCenterDeviceStateImpl extends BroadcastReceiver
    implements ConnectCenterDeviceState, WlanBroadcastReceiverHelper.WlanStatusListener, INfcControl.NfcStateChangeListener,
    ScreenChangeHelper.ScreenChangeListener {
  private static final String TAG = "ConnectCenterDeviceStateImpl";

  /**
   * The lint warning is suppressed because the singleton holds a Context; release clears both the
   * instance and the context.
   */
  @SuppressLint("StaticFieldLeak")
  private static volatile ConnectCenterDeviceStateImpl instance;

  /**
   * Ten seconds: an unbind that gets no service reply within this time is reported as failed.
   */
  private final long timeoutMillis = 10 * 1000;

  /**
   * Secure setting watched by settingsObserver; getMirrorState reads it with DEFAULT_MIRROR_STATE
   * when the key is absent.
   */
  private static final String MIRROR_SERVICE_KEY = "upnpserver_mirror_service_on";

  /**
   * Global setting watched by the same settingsObserver as the mirror key.
   */
  private final String NFC_READER_MODE_KEY = "nfc_reader_mode";

  // Device type -> state. Types: 0 bluetooth, 2 wlan, 4 nfc, 16 nfc reader mode, 64 nfc tag,
  // 8 mirror, 32 screen. States: 4 enabled, 2 disabled, 8 not supported.
  private final Map<Integer, Integer> deviceStates = new ConcurrentHashMap<>();

  /**
   * Set once by the constructor; release nulls it, after which getMirrorState returns 0 and
   * register/unregister calls do nothing.
   */
  private Context context;

  /**
   * Guarded by its own monitor; add checks contains first, so registering the same listener twice
   * keeps one entry.
   */
  private final List<DeviceStateListener> deviceStateListeners = new ArrayList<>();

  private final List<CenterBoundDeviceListener> centerDeviceListeners = new ArrayList<>();

  /**
   * Makes doInit and release run once each per cycle; registerCallbackObserver resets it to false
   * if setting the observer fails.
   */
  private AtomicBoolean initialized = new AtomicBoolean(false);

  /**
   * Null until doInit runs; every method that calls it catches Exception, so an early call lands
   * in its failure path (false result, empty list or empty MAC).
   */
  private ObveZoImpl obveZoImpl;

  private ConnectCenterDeviceStateImpl(Context context) {
    this.context = context;
  }

  /**
   * One observer serves both setting URIs, so onChange tells them apart by comparing URI strings;
   * it runs on the work handler passed to the constructor.
   */
  private final ContentObserver settingsObserver =
      new ContentObserver(AppContext.getInstance().getWorkHandler()) {
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
          super.onChange(selfChange, uri);
          logD("ContentObserver onChange uri:%s", uri);
          // A null uri matches neither key and is ignored.
          if (uri != null) {
            if (TextUtils.equals(
                uri.toString(), Settings.Secure.getUriFor(MIRROR_SERVICE_KEY).toString())) {
              logD("ContentObserver onChange onMirrorStateChanged-->");
              onMirrorStateChanged();
            } else if (TextUtils.equals(
                uri.toString(), Settings.Global.getUriFor(NFC_READER_MODE_KEY).toString())) {
              logD("ContentObserver onChange onNfcReadStateChanged-->");
              // Mirror changes are handled inline, but the reader mode is re-read through a second
              // work-handler post.
              postNfcReaderStateChanged();
            }
          }
        }
      };

  private void logD(String format, Object... params) {
    L.d(TAG, format, params);
  }

  /**
   * Equals 1, so an unset mirror key reads as enabled (state 4).
   */
  private static final int DEFAULT_MIRROR_STATE = 1;

  /**
   * Double-checked locking on the volatile field; only the first caller's context is kept and
   * later arguments are ignored. After release sets instance to null, the next call builds a fresh
   * object.
   */
  public static ConnectCenterDeviceState getInstance(Context context) {
    if (instance == null) {
      synchronized (ConnectCenterDeviceStateImpl.class) {
        if (instance == null) {
          instance = new ConnectCenterDeviceStateImpl(context);
        }
      }
    }
    return instance;
  }

  private int getMirrorState() {
    if (context != null) {
      int state =
          Settings.Secure.getInt(context.getContentResolver(), MIRROR_SERVICE_KEY, DEFAULT_MIRROR_STATE);
      // Setting value 1 maps to 4 and any other value to 2, e.g. 0 gives 2.
      return state == 1 ? 4 : 2;
    }
    // 0 is also what getDeviceState returns for a type with no entry.
    return 0;
  }

  /**
   * All seven types are stored before any notify is queued, so a listener reacting to the first
   * callback can already query every other type.
   */
  private void initDeviceStates() {
    boolean isSupportBle = isBluetoothSupported();
    if (isSupportBle) {
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      boolean isEnable = bluetoothAdapter.isEnabled();
      deviceStates.put(0, isEnable ? 4 : 2);
    } else {
      deviceStates.put(0, 8);
    }
    boolean isSupportWifi = isWlanSupported(context);
    if (isSupportWifi) {
      boolean isWifiEnable =
          WlanBroadcastReceiverHelper.getInstance(context).isWifiEnabled();
      deviceStates.put(2, isWifiEnable ? 4 : 2);
    } else {
      deviceStates.put(2, 8);
    }
    boolean isSupportNfc = isNfcSupported(context);
    logD("initDeviceState isSupportNfc:%s", isSupportNfc);
    if (isSupportNfc) {
      // The adapter is fetched again with this context rather than the application context, so the
      // null case still falls back to 8 for both NFC entries.
      NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
      if (nfcAdapter != null) {
        boolean isEnable = nfcAdapter.isEnabled();
        deviceStates.put(4, isEnable ? 4 : 2);
        boolean isNfcReadModeEnable =
            VivoNfcAdapter.getInstance().isNfcReaderModeEnabled();
        deviceStates.put(16, isNfcReadModeEnable ? 4 : 2);
      } else {
        deviceStates.put(4, 8);
        deviceStates.put(16, 8);
      }
    } else {
      deviceStates.put(4, 8);
      deviceStates.put(16, 8);
    }
    // Checked whether or not NFC itself is present, and only ever stores 4 or 8, never 2.
    deviceStates.put(64, VivoNfcAdapter.getInstance().isSupportNfcTag() ? 4 : 8);

    int mirrorState = getMirrorState();
    deviceStates.put(8, mirrorState);
    boolean screenOn = ScreenChangeHelper.getInstance(context).isScreenOn();
    deviceStates.put(32, screenOn ? 4 : 2);
    notifyDeviceStateChanged(0, getDeviceState(0));
    notifyDeviceStateChanged(2, getDeviceState(2));
    notifyDeviceStateChanged(4, getDeviceState(4));
    notifyDeviceStateChanged(16, getDeviceState(16));
    notifyDeviceStateChanged(64, getDeviceState(64));
    notifyDeviceStateChanged(8, getDeviceState(8));
    notifyDeviceStateChanged(32, getDeviceState(32));
  }

  /**
   * A null default adapter means the device has no Bluetooth.
   */
  public static boolean isBluetoothSupported() {
    return BluetoothAdapter.getDefaultAdapter() != null;
  }

  public static boolean isNfcSupported(Context context) {
    // A null context counts as unsupported.
    return context != null
        && NfcAdapter.getDefaultAdapter(context.getApplicationContext()) != null;
  }

  public static boolean isWlanSupported(Context context) {
    return WlanBroadcastReceiverHelper.isWifiSupported(context);
  }

  /**
   * Moves the result onto the callback handler instead of the thread that got the service reply; a
   * null callback is skipped.
   */
  private void postBoundResult(final BoundResultCallback callback, final boolean success) {
    if (callback != null) {
      AppContext.getInstance().getCallbackHandler().post(() -> dispatchOnBoundResult(callback, success));
    }
  }

  /**
   * An exception thrown by the callback is logged here so it does not escape into the handler.
   */
  private void dispatchOnBoundResult(BoundResultCallback callback, boolean success) {
    if (callback != null) {
      try {
        callback.onResult(success);
      } catch (Exception e) {
        logD("dispatchOnBoundResult failed; e:%s", e.getMessage());
      }
    }
  }

  /**
   * Listener locking and calls happen on the executor, not on the binder thread that delivered the
   * event.
   */
  private void notifyBoundDeviceChanged(final BoundDeviceInfo boundDeviceInfo) {
    AppContext.getInstance().getExecutor().execute(() -> dispatchOnCenterBoundDeviceChanged(boundDeviceInfo));
  }

  /**
   * The lock is held across every listener call; an exception from one listener is logged and the
   * rest still run.
   */
  private void dispatchOnCenterBoundDeviceChanged(BoundDeviceInfo boundDeviceInfo) {
    synchronized (centerDeviceListeners) {
      for (CenterBoundDeviceListener centerDeviceListener : centerDeviceListeners) {
        try {
          centerDeviceListener.onBoundDeviceChanged(boundDeviceInfo);
        } catch (Exception e) {
          logD("dispatchOnCenterBoundDeviceChanged failed; e:%s", e.getMessage());
        }
      }
    }
  }

  private void notifyBoundDeviceSortChanged(final List<BoundDeviceInfo> boundDeviceInfos) {
    AppContext.getInstance().getExecutor().execute(() -> dispatchOnBoundDeviceSortChanged(boundDeviceInfos));
  }

  private void dispatchOnBoundDeviceSortChanged(List<BoundDeviceInfo> boundDeviceInfos) {
    synchronized (centerDeviceListeners) {
      for (CenterBoundDeviceListener centerDeviceListener : centerDeviceListeners) {
        try {
          centerDeviceListener.onBoundDeviceSortChanged(boundDeviceInfos);
        } catch (Exception e) {
          logD("dispatchOnCenterBoundDeviceChanged failed; e:%s", e.getMessage());
        }
      }
    }
  }

  /**
   * Type and state are captured when the task is queued, so each task delivers the value as of
   * that moment, not a later read of the map.
   */
  private void notifyDeviceStateChanged(final int deviceType, final int deviceState) {
    AppContext.getInstance().getExecutor().execute(() -> dispatchOnDeviceStateChanged(deviceType, deviceState));
  }

  private void dispatchOnDeviceStateChanged(int deviceType, int deviceState) {
    synchronized (deviceStateListeners) {
      for (DeviceStateListener deviceStateListener : deviceStateListeners) {
        try {
          deviceStateListener.onDeviceStateChanged(deviceType, deviceState);
        } catch (Exception e) {
          logD("dispatchOnDeviceStateChanged failed; e:%s", e.getMessage());
        }
      }
    }
  }

  /**
   * connDeviceId may be null, as the observer declares, and is passed through unchanged.
   */
  private void notifyCenterDeviceStateChanged(final String connDeviceId, final DeviceInfo deviceInfo) {
    AppContext.getInstance().getExecutor().execute(() -> dispatchOnCenterBoundDeviceStateChanged(connDeviceId, deviceInfo));
  }

  private void dispatchOnCenterBoundDeviceStateChanged(String connDeviceId, DeviceInfo deviceInfo) {
    synchronized (centerDeviceListeners) {
      for (CenterBoundDeviceListener centerDeviceListener : centerDeviceListeners) {
        try {
          centerDeviceListener.onDeviceStateChanged(connDeviceId, deviceInfo);
        } catch (Exception e) {
          logD("dispatchOnCenterBoundDeviceChanged failed; e:%s", e.getMessage());
        }
      }
    }
  }

  /**
   * Same hop to the callback handler as postBoundResult, for sort results.
   */
  private void postSortResult(SortResultCallback callback, boolean isSuccess) {
    if (callback != null) {
      AppContext.getInstance().getCallbackHandler().post(() -> dispatchOnSortResult(callback, isSuccess));
    }
  }

  private void dispatchOnSortResult(SortResultCallback callback, boolean isSuccess) {
    if (callback != null) {
      try {
        callback.onSortResult(isSuccess);
      } catch (Exception e) {
        logD("dispatchOnSortResult failed; e:%s", e.getMessage());
      }
    }
  }

  /**
   * Used by the unbind timeout; always reports false.
   */
  private void notifyUnbindFailed(BoundResultCallback callback) {
    postBoundResult(callback, false);
  }

  private static void deliverMacResult(String mac, CallbackHelper.ResultCallback<String> callback) {
    CallbackHelper.deliverResult(mac, callback);
  }

  /**
   * Runs on the work handler via getDeviceMac; a lookup failure, including a service handle that
   * is still null, leaves mac as the empty string.
   */
  private void fetchMacAndDeliver(final BoundDeviceInfo deviceInfo, final CallbackHelper.ResultCallback<String> callback) {
    String mac = "";
    try {
      mac = obveZoImpl.getMacByDeviceId(deviceInfo.getDeviceId());
    } catch (Exception e) {
      logD("getMacByDeviceId failed; e:%s", e.getMessage());
    }
    // Copied into a final local because the lambda needs an effectively final value.
    final String finalMac = mac;
    AppContext.getInstance().getCallbackHandler().post(() -> deliverMacResult(finalMac, callback));
  }

  /**
   * The compareAndSet makes repeated init calls no-ops until release resets the flag. States are
   * filled before receivers register, so the first broadcasts update existing entries.
   * obveZoImpl must exist before registerCallbackObserver, and every public method that uses it
   * needs this to have run.
   */
  private void doInit() {
    if (initialized.compareAndSet(false, true)) {
      initDeviceStates();
      registerReceivers();
      obveZoImpl = ObveZoApi.create(context);
      registerCallbackObserver();
    }
    // Logged outside the guard, so a repeated init logs true without redoing any work.
    logD("init isInit:%s", initialized.get());
  }

  /**
   * Reads the reader mode from VivoNfcAdapter rather than from the setting value, then stores 4 or
   * 2 under type 16.
   */
  private void onNfcReaderModeChanged() {
    final int nfcReadState;
    boolean isNfcReadModeEnable = VivoNfcAdapter.getInstance().isNfcReaderModeEnabled();
    nfcReadState = isNfcReadModeEnable ? 4 : 2;
    logD("onNfcReadStateChanged nfcReadState:%s", nfcReadState);
    deviceStates.put(16, nfcReadState);
    notifyDeviceStateChanged(16, nfcReadState);
  }

  private void handleBroadcast(final Context context, final Intent intent) {
    handleIntent(context, intent);
  }

  private void registerNfcReaderObserver(@NonNull Context context) {
    logD("observerNfcReadModeEnableChange----->");
    Uri uri = Settings.Global.getUriFor(NFC_READER_MODE_KEY);
    // The second argument is true, so changes under descendant URIs also reach settingsObserver.
    context.getContentResolver().registerContentObserver(uri, true, settingsObserver);
  }

  private void registerCallbackObserver() {
    try {
      // Observer methods run on binder threads; each forwards through an executor-based notify so
      // listeners never run there.
      obveZoImpl.setCallbackObserver(new IObveZoObserver.Stub() {
                @Override
                public void onBoundDeviceChanged(BoundDeviceInfo boundDeviceInfo) {
                  notifyBoundDeviceChanged(boundDeviceInfo);
                }

                @Override
                public void onBoundDeviceSortChanged(List<BoundDeviceInfo> boundDeviceInfos) {
                  notifyBoundDeviceSortChanged(boundDeviceInfos);
                }

                @Override
                public void onDeviceStateChanged(@Nullable String connDeviceId, DeviceInfo deviceInfo)
                    throws RemoteException {
                  logD("onDeviceStateChanged connDeviceId:%s deviceInfo:%s", connDeviceId, deviceInfo);
                  notifyCenterDeviceStateChanged(connDeviceId, deviceInfo);
                }
              });
    } catch (RemoteException e) {
      // On failure, receivers are unregistered and the flag reset so a later init starts over;
      // deviceStates keeps the seeded values.
      e.printStackTrace();
      unregisterReceivers();
      initialized.set(false);
    }
  }

  private void registerMirrorObserver(@NonNull Context context) {
    logD("observerMirrorServiceEnableChanged----->");
    Uri uri = Settings.Secure.getUriFor(MIRROR_SERVICE_KEY);
    context.getContentResolver().registerContentObserver(uri, true, settingsObserver);
  }

  private void unregisterSettingsObserver(@NonNull Context context) {
    context.getContentResolver().unregisterContentObserver(settingsObserver);
  }

  private void addScreenListener(@NonNull Context context) {
    ScreenChangeHelper.getInstance(context).addScreenListener(this);
  }

  private void removeScreenListener(@NonNull Context context) {
    ScreenChangeHelper.getInstance(context).removeScreenListener(this);
  }

  /**
   * Without the extra, the state defaults to STATE_OFF.
   */
  @SuppressLint("SecDev_Intent_02_2")
  private void onBleStateChanged(Context context, Intent intent) {
    int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
    logD("onBleStateChanged bleState:%s", bleState);
    // Every state except STATE_ON stores 2, but only the settled ON and OFF states notify:
    // TURNING_ON stores 2 silently, then STATE_ON stores 4 and notifies.
    final int deviceState = bleState == BluetoothAdapter.STATE_ON ? 4 : 2;
    deviceStates.put(0, deviceState);
    if (bleState == BluetoothAdapter.STATE_ON || bleState == BluetoothAdapter.STATE_OFF) {
      notifyDeviceStateChanged(0, deviceStates.get(0));
    }
  }

  private void onMirrorStateChanged() {
    int mirrorState = getMirrorState();
    logD("onMirrorStateChanged mirrorState:%s", mirrorState);
    deviceStates.put(8, mirrorState);
    notifyDeviceStateChanged(8, mirrorState);
  }

  /**
   * Shared by the settings observer and NFC state changes; the re-read always happens on the work
   * handler.
   */
  private void postNfcReaderStateChanged() {
    AppContext.getInstance().getWorkHandler().post(() -> onNfcReaderModeChanged());
  }

  /**
   * Only the Bluetooth state action is handled; every other action is ignored.
   */
  private void handleIntent(Context context, Intent intent) {
    String action = intent.getAction();
    switch (action) {
      case BluetoothAdapter.ACTION_STATE_CHANGED:
        onBleStateChanged(context, intent);
        break;
      default:
        break;
    }
  }

  /**
   * The timeout and the service reply race on delivered, so whichever sets it first reports and
   * the other is dropped. For example, a code 0 reply after 3 s cancels the timeout and posts
   * true; with no reply, after 10 s the timeout posts false and a late reply returns early.
   */
  @Override
  public void tryUnbindDevice(BoundDeviceInfo boundDeviceInfo, BoundResultCallback callback) {
    try {
      final AtomicBoolean delivered = new AtomicBoolean(false);
      Runnable timeout = () -> {
        if (delivered.compareAndSet(false, true)) {
          notifyUnbindFailed(callback);
        }
      };
      // The timeout is posted only after this call returns, so a reply that arrives first finds
      // nothing to remove, but the flag still stops the timeout from reporting.
      obveZoImpl.unbindDevice(boundDeviceInfo.getDeviceId(), new ICallbackResult.Stub() {
        @Override
        public void onCallbackResult(int code, String msg) throws RemoteException {
          logD("tryUnBindDevices onCallbackResult code:%s msg:%s", code, msg);
          AppContext.getInstance().getWorkHandler().removeCallbacks(timeout);
          if (!delivered.compareAndSet(false, true)) {
            return;
          }
          // Only code 0 counts as success.
          boolean result = code == 0;
          postBoundResult(callback, result);
        }
      });
      AppContext.getInstance().getWorkHandler().postDelayed(timeout, timeoutMillis);
    } catch (Exception e) {
      // This path calls the callback directly on the caller's thread instead of posting it.
      callback.onResult(false);
      logD("tryUnBindDevices failed; e:%s", e.getMessage());
    }
  }

  @Override
  public void getDeviceMac(@NonNull BoundDeviceInfo boundDeviceInfo,
      CallbackHelper.ResultCallback<String> callback) {
    // The service lookup runs on the work handler, and the MAC is delivered later on the callback
    // handler.
    AppContext.getInstance().getWorkHandler().post(() -> fetchMacAndDeliver(boundDeviceInfo, callback));
  }

  @Override
  public void checkAndBindDevice(BoundDeviceInfo deviceInfo, BoundResultCallback callback) {
    try {
      obveZoImpl.checkAndBindDevice(deviceInfo.getDeviceId(), new ICallbackResult.Stub() {
        @Override
        public void onCallbackResult(int code, String msg) throws RemoteException {
          // Code 0 gives true; -1 and every other code give false.
          switch (code) {
            case 0:
              callback.onResult(true);
              break;
            case -1:
            default:
              callback.onResult(false);
          }
        }
      });
    } catch (Exception e) {
      callback.onResult(false);
      e.printStackTrace();
    }
  }

  @Override
  public void registerReceivers() {
    // Listeners are added in this order: WLAN only if supported; NFC state, the reader-mode
    // observer, the screen listener and the mirror observer always; the Bluetooth action only if
    // supported.
    if (context != null) {
      if (isWlanSupported(context)) {
        WlanBroadcastReceiverHelper.getInstance(context).addListener(this);
      }
      IntentFilter filter = new IntentFilter();
      INfcControl nfcControl = VivoNfcAdapter.getInstance();
      nfcControl.addNfcStateChangeListener(this);
      registerNfcReaderObserver(context);
      addScreenListener(context);
      if (isBluetoothSupported()) {
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      }
      registerMirrorObserver(context);
      // From Android 13 on, registerReceiver needs an export flag, so RECEIVER_EXPORTED is passed
      // there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
      } else {
        context.registerReceiver(this, filter);
      }
    }
  }

  @Override
  public void unregisterReceivers() {
    if (context != null) {
      if (isWlanSupported(context)) {
        WlanBroadcastReceiverHelper.getInstance(context).removeListener(this);
      }
      INfcControl nfcControl = VivoNfcAdapter.getInstance();
      nfcControl.removeNfcStateChangeListener(this);
      context.unregisterReceiver(this);
      // Both settings URIs share one observer, so this single call removes both registrations.
      unregisterSettingsObserver(context);
      removeScreenListener(context);
    }
  }

  @Override
  public @NonNull List<BoundDeviceInfo> getCenterBoundDevices() {
    // Returns a new list the caller may change; it stays empty if the service call fails.
    List<BoundDeviceInfo> boundDevices = new ArrayList<>();
    try {
      boundDevices.addAll(obveZoImpl.getAllBoundDevice());
    } catch (Exception e) {
      logD("getCenterBoundDevices failed; e:%s", e.getMessage());
    }
    return boundDevices;
  }

  @Override
  public Map<Integer, Integer> getDeviceStates() {
    // Returns a copy, so later state changes do not show up in the returned map.
    return new HashMap<>(deviceStates);
  }

  @Override
  public void onDeviceOrderChange(List<String> deviceIds, SortResultCallback callback) {
    try {
      obveZoImpl.onDeviceOrderChange(deviceIds, new ICallbackResult.Stub() {
            @Override
            public void onCallbackResult(int code, String msg) throws RemoteException {
              logD("onDeviceOrderChange result code:%s msg:%s", code, msg);
              // Both the reply and the exception path go through postSortResult, so the callback
              // always runs on the callback handler.
              postSortResult(callback, code == 0);
            }
          });
    } catch (Exception e) {
      logD("onDeviceOrderChange failed; e:%s", e.getMessage());
      postSortResult(callback, false);
    }
  }

  @Override
  public void addCenterBoundDeviceListener(CenterBoundDeviceListener centerDeviceListener) {
    synchronized (centerDeviceListeners) {
      if (!centerDeviceListeners.contains(centerDeviceListener)) {
        centerDeviceListeners.add(centerDeviceListener);
      }
    }
  }

  @Override
  public void removeDeviceStateListener(DeviceStateListener deviceStateListener) {
    synchronized (deviceStateListeners) {
      deviceStateListeners.remove(deviceStateListener);
    }
  }

  @Override
  public void init() {
    // Returns at once; states are filled later on the work handler, so getDeviceState called right
    // after init may still return 0.
    AppContext.getInstance().getWorkHandler().post(() -> doInit());
  }

  @Override
  public int getDeviceState(int deviceType) {
    // 0 means no entry, which is the case before initialisation finishes and after release clears
    // the map.
    if (deviceStates.containsKey(deviceType)) {
      return deviceStates.get(deviceType);
    }
    return 0;
  }

  @Override
  public void removeCenterBoundDeviceListener(CenterBoundDeviceListener centerDeviceListener) {
    synchronized (centerDeviceListeners) {
      centerDeviceListeners.remove(centerDeviceListener);
    }
  }

  @Override
  public void addDeviceStateListener(DeviceStateListener deviceStateListener) {
    synchronized (deviceStateListeners) {
      if (!deviceStateListeners.contains(deviceStateListener)) {
        deviceStateListeners.add(deviceStateListener);
      }
    }
  }

  @Override
  public void onNfcStateChanged(int nfcState) {
    logD("onNfcStateChanged nfcState:%s", nfcState);
    // As with Bluetooth, transitional states store 2 without notifying; the settled ON and OFF
    // states also schedule a reader-mode re-read.
    final int nfcDevState = (nfcState == NfcAdapter.STATE_ON) ? 4 : 2;
    deviceStates.put(4, nfcDevState);
    if (nfcState == NfcAdapter.STATE_ON || nfcState == NfcAdapter.STATE_OFF) {
      postNfcReaderStateChanged();
      notifyDeviceStateChanged(4, nfcDevState);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // onReceive runs on the main thread; handling is moved to the executor.
    AppContext.getInstance().getExecutor().execute(() -> handleBroadcast(context, intent));
  }

  @Override
  public void onWlanNetWorkStatusChanged(boolean isNetworkActive) {
    // Network activity is only logged; no state is stored.
    logD("onWlanNetWorkStatusChanged isNetworkActive:%s", isNetworkActive);
  }

  @Override
  public void onWlanStatusChanged(int wifiState) {
    logD("onWlanStatusChanged wifiState:%s", wifiState);
    // Enabling and disabling transitions store 2 silently; only WIFI_STATE_ENABLED and
    // WIFI_STATE_DISABLED notify.
    final int wlanState = (wifiState == WifiManager.WIFI_STATE_ENABLED) ? 4 : 2;
    deviceStates.put(2, wlanState);
    if (wifiState == WifiManager.WIFI_STATE_ENABLED
        || wifiState == WifiManager.WIFI_STATE_DISABLED) {
      notifyDeviceStateChanged(2, wlanState);
    }
  }

  @Override
  public void release() {
    logD("release isInit:%s", initialized.get());
    // Only a release that follows a successful init does any work, and a second release is a
    // no-op.
    if (initialized.compareAndSet(true, false)) {
      unregisterReceivers();
      // After this, getDeviceState returns 0 for every type; center-device listeners are left in
      // place.
      deviceStates.clear();
      synchronized (deviceStateListeners) {
        deviceStateListeners.clear();
      }
      // The next getInstance call builds a new object with the context it is given.
      instance = null;
      if (context != null) {
        unregisterSettingsObserver(context);
        removeScreenListener(context);
        context = null;
      }
    }
  }

  @Override
  public void onScreenChanged(Context context, boolean isOn) {
    // Each screen change stores and notifies; there is no transitional state to filter out.
    final int state = isOn ? 4 : 2;
    deviceStates.put(32, state);
    notifyDeviceStateChanged(32, state);
  }
}
