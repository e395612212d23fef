/*
 * Holds process-wide tracker settings and starts the tracking subsystem once per process. init
 * claims an atomic flag so only the first call runs: it reads the module id and log switch
 * synchronously, queues provider and event-config setup on the TaskExecutor, then sets up the init
 * helper, native transfer and crash receiver on the calling thread. Setters store the value in a
 * static field at once and queue a task that pushes it to the ITrackerConfig provider if one
 * exists, so the getters show the new value before the provider receives it.
 */
package com.vivo.vcode;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.core.init.InitHelper;
import com.vivo.vcode.core.provider.ProviderHolder;
import com.vivo.vcode.exception.SdkCrashTester;
import com.vivo.vcode.executor.TaskExecutor;
import com.vivo.vcode.fbe.DirectBootCompat;
import com.vivo.vcode.impl.transfer.NativeTransfer;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogSwitch;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.ModuleHelper;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public final class TrackerConfig {

  private static final String TAG = TagUtil.getTag(TrackerConfig.class);
  private static boolean sActivityDurationAutoStat;
  /**
   * compareAndSet on this flag lets only one caller run init, even when calls race.
   */
  private static AtomicBoolean isInit = new AtomicBoolean(false);

  private static ArrayList<String> sFirstLaunchEvent;
  private static String sModuleId;
  /**
   * Default session timeout is 30 * 1000 = 30000 ms.
   */
  private static long sSessionTimeoutMillis = 30 * 1000L;
  /**
   * Read inside the init task, so a value set before init is still handed to the provider.
   */
  private static boolean sTrackerEnabled = true;
  private static IIdentifier sIdentifier;
  private static final Map<String, Integer> sIdentifierMasks = new ConcurrentHashMap<>();

  private TrackerConfig() {
  }

  public static ArrayList<String> getFirstLaunchEvent() {
    return sFirstLaunchEvent;
  }

  static String getModuleId() {
    return sModuleId;
  }

  public static long getSessionTimeoutMillis() {
    return sSessionTimeoutMillis;
  }

  public static void init(final Application application, boolean isAsync) {
    // Later calls, including ones made with a different application, only log and return.
    if (isInit.compareAndSet(false, true)) {
      sModuleId = ModuleHelper.getModuleId(application);
      LogSwitch.init(application);
      // A null module id is logged but does not stop initialization.
      if (sModuleId == null) {
        LogUtil.logInfoChunked(TAG, "self-app moduleId not defined");
      }
      // appInit must run before getGlobalContext, and ProviderHolder.init before getTrackerConfig,
      // because each later call relies on the earlier one.
      TaskExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          DirectBootCompat.appInit(application);
          final Context app = DirectBootCompat.getGlobalContext();
          LogUtil.logInfoChunked(TAG, "init sdk :" + 2435L);
          ProviderHolder.init(app);
          com.vivo.vcode.config.EventConfig.init(app);
          final ITrackerConfig config = ProviderHolder.getTrackerConfig();
          if (config != null) {
            // The enable flag is applied before config.init.
            config.setTrackerEnable(sTrackerEnabled);
            config.init(2435L, 2435L, app);
          }
        }
      });
      InitHelper.getInstance().init(application);
      NativeTransfer.init(sModuleId, isAsync);
      SdkCrashTester.registerCrashReceiver(application);
    } else {
      LogUtil.logInfoChunked(TAG, "has already init! not init again!");
    }
  }

  /**
   * Like init, with the device identifiers supplied by the app instead of the system's services.
   */
  public static void init(final Application application, boolean isAsync, IIdentifier identifier) {
    // The identifier is replaced even when init has already run and the following init call does
    // nothing.
    sIdentifier = identifier;
    init(application, isAsync);
  }

  public static IIdentifier getIdentifier() {
    return sIdentifier;
  }

  /**
   * Records which of the supplied identifiers (bit mask) the module's events may carry.
   */
  public static void setIdentifier(String moduleId, int mask) {
    if (moduleId != null) {
      // A later call for the same module replaces its mask; a null module id is ignored.
      sIdentifierMasks.put(moduleId, mask);
    }
  }

  public static void initByComponent(final Application application,
      boolean isAsync, final ModuleInfo moduleInfo) {
    // Check-then-act: if two calls race here, the compareAndSet inside init still limits setup to
    // one run.
    if (!isInit.get()) {
      LogUtil.logInfoChunked(TAG, "vcode not init yet, init vcode first!");
      init(application, isAsync);
    }
    // Queued on the TaskExecutor after init has queued its own setup task.
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        final ITrackerConfig config = ProviderHolder.getTrackerConfig();
        if (config != null) {
          config.initByComponent(moduleInfo);
        }
      }
    });
  }

  public static boolean isTrackerEnabled() {
    return sTrackerEnabled;
  }

  public static void setActivityDurationAutoStat(final boolean enabled) {
    // The value is pushed only when it changes; since the field starts false, passing false first
    // does nothing.
    if (sActivityDurationAutoStat != enabled) {
      sActivityDurationAutoStat = enabled;
      TaskExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          final ITrackerConfig config = ProviderHolder.getTrackerConfig();
          if (config != null) {
            config.setActivityDurationAutoStat(enabled);
          }
        }
      });
    }
  }

  public static void setDebug() {
    TestUtil.setLogDebug();
  }

  public static void setFirstLaunchEvent(final ArrayList<String> eventArr) {
    // Null or empty lists are rejected, and one invalid id rejects the whole list, so the previous
    // value stays in place.
    if (eventArr == null || eventArr.size() < 1) {
      LogUtil.logError(TAG, "setFirstLaunchEvent invalid params");
      return;
    }
    for (final String eventId : eventArr) {
      if (!TagUtil.isValidTag(eventId)) {
        LogUtil.logError(TAG, "setFirstLaunchEvent invalid eventId:" + eventId);
        return;
      }
    }
    // The caller's list is stored by reference, so getFirstLaunchEvent returns that same list
    // object.
    sFirstLaunchEvent = eventArr;
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        final ITrackerConfig config = ProviderHolder.getTrackerConfig();
        if (config != null) {
          config.setFirstLaunchEvent(eventArr);
        }
      }
    });
  }

  public static void setOverSea() {
    DeviceInfo.setOverseasMode();
  }

  public static void setSessionTimeoutMillis(final long timeoutMillis) {
    // No range check: zero or negative values are stored and forwarded unchanged.
    sSessionTimeoutMillis = timeoutMillis;
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        final ITrackerConfig config = ProviderHolder.getTrackerConfig();
        if (config != null) {
          config.setSessionTimeoutMillis(timeoutMillis);
        }
      }
    });
  }

  public static void setStopEmmcid() {
    DeviceInfo.setProfileFlag(true);
  }

  public static void setStopImei() {
    DeviceInfo.setDebugFlag(true);
  }

  public static void setTrackerEnable(final boolean enable) {
    sTrackerEnabled = enable;
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        final ITrackerConfig config = ProviderHolder.getTrackerConfig();
        if (config != null) {
          config.setTrackerEnable(enable);
        }
      }
    });
  }
}
