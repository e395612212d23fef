/*
 * Reads handoff switches and per-app permission flags from a settings content provider, and
 * registers content observers on its URIs. Every query reads only the first row. A setting is on
 * only when its "enable" column is 1 and the cursor extras hold true under the permission key. The
 * view-across switch and two permission codes are cached in static ints that change only through
 * the refresh methods. App permission results are further gated by the view-across switch. Each
 * register method returns an ObserverHandle holding every observer it registered, so one
 * unregister call removes them all; ObserverGroup releases many handles at once.
 */
package com.vivo.connbase.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.connbase.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 接续相关设置内容获取后缀
 */
public final class HandoffSettings {

  private static final String AUTHORITY = "com.vivo.handoff.settings";

  private static final String APP_SETTING_URI = String.format("content://%s/handoff_app_setting", AUTHORITY);

  private static final String SETTING_URI = String.format("content://%s/handoff_setting", AUTHORITY);

  private static final String KEY_APP = "hoffsetting_app";

  private static final String KEY_CONTENT_SYNC = "hoffsetting_content_syn";

  private static final String KEY_WLAN_CONTENT_SYNC = "hoffsetting_wlan_content_syn";

  private static final String KEY_VERIFICATION_CODE_SYNC = "hoffsetting_verification_code_content_syn";

  private static final String KEY_VIEW_ACROSS_DEVICES = "hoffsetting_view_across_devices";

  private static final String KEY_HANDOFF_MOVIE = "handoff_movie";

  private static final String KEY_ENABLE = "enable";

  private static final String KEY_CONNECT_PERMISSION = "key_connect_base_permission";

  private static final int CODE_APP_PERMISSION = 80001;

  private static final int CODE_MOVIE_PERMISSION = 70001;

  private static final int VERSION = 1;

  /**
   * Three states: -1 not yet queried, 1 enabled, 0 disabled. The same encoding is used by the two
   * permission caches below.
   */
  private static int viewAcrossCache = -1;

  public static final String ACTION_HANDOFF_SETTING = "vivo.intent.action.ACTION_HANDOFF_SETTING";

  /**
   * Forces a new provider query; without a call here, the value cached on first read never
   * changes.
   */
  public static void refreshViewAcrossState(Context context) {
    viewAcrossCache = querySettingEnabled(context, KEY_VIEW_ACROSS_DEVICES) ? 1 : 0;
  }

  public static boolean isViewAcrossEnabled(Context context) {
    // The first call fills the cache; later calls return the cached value without touching the
    // provider.
    if (viewAcrossCache == -1) {
      viewAcrossCache = querySettingEnabled(context, KEY_VIEW_ACROSS_DEVICES) ? 1 : 0;
      return viewAcrossCache == 1;
    }
    return viewAcrossCache == 1;
  }

  private static int moviePermissionCache = -1;

  public static void refreshMoviePermission(Context context) {
    // Queries through the application instance from App.getInstance rather than the context
    // argument.
    moviePermissionCache = queryPermission(App.getInstance(), CODE_MOVIE_PERMISSION) ? 1 : 0;
  }

  public static boolean isMoviePermissionGranted(Context context) {
    if (moviePermissionCache == -1) {
      moviePermissionCache = queryPermission(App.getInstance(), CODE_MOVIE_PERMISSION) ? 1 : 0;
      return moviePermissionCache == 1;
    }
    return moviePermissionCache == 1;
  }

  private static int appPermissionCache = -1;

  public static void refreshAppPermission(Context context) {
    appPermissionCache = queryPermission(App.getInstance(), CODE_APP_PERMISSION) ? 1 : 0;
  }

  public static boolean isAppPermissionGranted(Context context) {
    if (appPermissionCache == -1) {
      appPermissionCache = queryPermission(App.getInstance(), CODE_APP_PERMISSION) ? 1 : 0;
      return appPermissionCache == 1;
    }
    return appPermissionCache == 1;
  }

  public static boolean queryPermission(Context context, int code) {
    boolean status = false;
    // Builds handoff_app_setting/<code> under the settings authority, e.g. code 80001 gives
    // .../handoff_app_setting/80001.
    Uri uri = Uri.parse(String.format("%s/%s", APP_SETTING_URI, code));
    try (Cursor cursor =
        context.getApplicationContext().getContentResolver().query(uri, null, null, null, null)) {
      // A null cursor or no rows leaves status false.
      if (cursor != null && cursor.moveToNext()) {
        Bundle bundle = cursor.getExtras();
        boolean permissionEnable = bundle.getBoolean(KEY_CONNECT_PERMISSION, false);
        // Any exception here, such as missing extras or a missing "enable" column, is caught below
        // and leaves status false.
        int allownEnable = cursor.getInt(cursor.getColumnIndex(KEY_ENABLE));
        status = allownEnable == 1 && permissionEnable;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A granted permission still reads as false while view-across is off; that check may come from
    // the cache rather than a fresh query.
    return status && isViewAcrossEnabled(context);
  }

  private static boolean querySettingEnabled(Context context, String key) {
    boolean status = false;
    // Same row rule as queryPermission, but against handoff_setting/<key> and without the
    // view-across gate.
    Uri uri = Uri.parse(String.format("%s/%s", SETTING_URI, key));
    try (Cursor cursor =
        context.getApplicationContext().getContentResolver().query(uri, null, null, null, null)) {
      if (cursor != null && cursor.moveToNext()) {
        Bundle bundle = cursor.getExtras();
        boolean permissionEnable = bundle.getBoolean(KEY_CONNECT_PERMISSION, false);
        int allownEnable = cursor.getInt(cursor.getColumnIndex(KEY_ENABLE));
        status = allownEnable == 1 && permissionEnable;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return status;
  }

  /**
   * Collects handles so they can all be released together; once released, further unregisterAll
   * calls do nothing.
   */
  public static class ObserverGroup {
    private final List<ObserverHandle> observers = new ArrayList<>();
    private boolean released = false;

    public void unregisterAll(@NonNull Context context) {
      if (!released) {
        this.released = true;
        for (ObserverHandle observer : observers) {
          observer.unregister(context);
        }
        observers.clear();
      }
    }

    public void add(@NonNull ObserverHandle handle) {
      // Skips handles that are already unregistered and handles already held, so each is
      // unregistered at most once from here.
      if (!handle.isUnregistered() && !observers.contains(handle)) {
        observers.add(handle);
      }
    }

    public boolean isReleased() {
      return released;
    }

    public void remove(@NonNull ObserverHandle handle) {
      observers.remove(handle);
    }
  }

  /**
   * Holds the observers registered by one register call, often a single instance registered on
   * several URIs. mergeFrom skips observers already held, so such an instance is stored once.
   */
  public static class ObserverHandle {
    private boolean unregistered;
    private final List<ContentObserver> observers = new ArrayList<>();

    private ObserverHandle(ContentObserver observer) {
      observers.add(observer);
    }

    private void mergeFrom(ObserverHandle other) {
      for (ContentObserver observer : other.observers) {
        if (!observers.contains(observer)) {
          observers.add(observer);
        }
      }
    }

    public void unregister(Context context) {
      // Does nothing for a null context, an empty list or a handle already unregistered; the flag
      // is set only after the loop runs.
      if (context != null && !observers.isEmpty() && !unregistered) {
        for (ContentObserver observer : observers) {
          context
              .getApplicationContext()
              .getContentResolver()
              .unregisterContentObserver(observer);
        }
        unregistered = true;
      }
    }

    public boolean isUnregistered() {
      return unregistered;
    }
  }

  private static ObserverHandle registerSettingObserver(
      @NonNull Context context, @NonNull String keyAction, @NonNull ContentObserver observer) {
    Uri uri = Uri.parse(String.format("%s/%s", SETTING_URI, keyAction));
    // notifyForDescendants is true, so changes to URIs below this key also reach the observer.
    context
        .getApplicationContext()
        .getContentResolver()
        .registerContentObserver(uri, true, observer);
    return new ObserverHandle(observer);
  }

  public static ObserverHandle registerKeyObserver(
      @NonNull Context context, String key, @NonNull ContentObserver observer) {
    // Watches handoff_app_setting/<key> and also the app switch under handoff_setting, merging
    // both into one handle.
    Uri uri = Uri.parse(String.format("%s/%s", APP_SETTING_URI, key));
    context.getContentResolver().registerContentObserver(uri, true, observer);
    ObserverHandle handle = new ObserverHandle(observer);
    handle.mergeFrom(registerAppObserver(context, observer));
    return handle;
  }

  public static ObserverHandle registerCustomObserver(
      @NonNull String key, @NonNull Context context, @NonNull ContentObserver observer) {
    Uri uri = Uri.parse(String.format("%s/%s", APP_SETTING_URI, key));
    // Watches handoff_app_setting/<key> plus the view-across switch, which also affects the result
    // of queryPermission.
    context.getContentResolver().registerContentObserver(uri, true, observer);
    ObserverHandle handle = new ObserverHandle(observer);
    ObserverHandle viewAcrossObserver = registerSettingObserver(context, KEY_VIEW_ACROSS_DEVICES, observer);
    viewAcrossObserver.mergeFrom(handle);
    return viewAcrossObserver;
  }

  public static ObserverHandle registerWlanObservers(
      @NonNull Context context, @NonNull ContentObserver observer) {
    // Registers the same observer on three URIs: app_setting/hoffsetting_app,
    // setting/hoffsetting_app and setting/hoffsetting_wlan_content_syn.
    ObserverHandle handle = registerKeyObserver(context, KEY_APP, observer);
    ObserverHandle wlanObserver = registerSettingObserver(context, KEY_WLAN_CONTENT_SYNC, observer);
    wlanObserver.mergeFrom(handle);
    return wlanObserver;
  }

  private static ObserverHandle registerAppObserver(
      @NonNull Context context, @NonNull ContentObserver observer) {
    return registerSettingObserver(context, KEY_APP, observer);
  }

  public static boolean isAppSettingEnabled(Context context) {
    return querySettingEnabled(context, KEY_APP);
  }

  public static ObserverHandle registerVerificationObserver(
      @NonNull Context context, @NonNull ContentObserver observer) {
    ObserverHandle appObserver = registerAppObserver(context, observer);
    ObserverHandle verificationObserver = registerSettingObserver(context, KEY_VERIFICATION_CODE_SYNC, observer);
    verificationObserver.mergeFrom(appObserver);
    return verificationObserver;
  }

  public static boolean isContentSyncEnabled(Context context) {
    return querySettingEnabled(context, KEY_CONTENT_SYNC);
  }

  public static ObserverHandle registerWlanObserver(
      @NonNull Context context, @NonNull ContentObserver observer) {
    // Covers two URIs, the app switch and the WLAN sync switch, with one handle.
    ObserverHandle appObserver = registerAppObserver(context, observer);
    ObserverHandle wlanObserver = registerSettingObserver(context, KEY_WLAN_CONTENT_SYNC, observer);
    wlanObserver.mergeFrom(appObserver);
    return wlanObserver;
  }

  public static boolean isVerificationSyncEnabled(Context context) {
    // Verification-code sync counts as on only when the general content-sync switch is also on.
    return querySettingEnabled(context, KEY_VERIFICATION_CODE_SYNC) && isContentSyncEnabled(context);
  }

  public static ObserverHandle registerMovieObserver(
      @NonNull Context context, @NonNull ContentObserver observer) {
    ObserverHandle appObserver = registerAppObserver(context, observer);
    ObserverHandle movieObserver = registerSettingObserver(context, KEY_HANDOFF_MOVIE, observer);
    movieObserver.mergeFrom(appObserver);
    return movieObserver;
  }

  public static boolean isWlanSyncEnabled(Context context) {
    // WLAN sync also depends on the general content-sync switch, so each call makes two provider
    // queries.
    return querySettingEnabled(context, KEY_WLAN_CONTENT_SYNC) && isContentSyncEnabled(context);
  }

  public static ObserverHandle registerViewAcrossObserver(
      @NonNull Context context, @NonNull ContentObserver observer) {
    return registerSettingObserver(context, KEY_VIEW_ACROSS_DEVICES, observer);
  }

  public static boolean isMovieEnabled(Context context) {
    // The movie switch counts only while the app switch is also on.
    return querySettingEnabled(context, KEY_HANDOFF_MOVIE) && isAppSettingEnabled(context);
  }
}
