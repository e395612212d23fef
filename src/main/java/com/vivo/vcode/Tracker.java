/*
 * Static entry point that reports analytics events and lifecycle signals to a tracker provider
 * obtained from ProviderHolder. Most methods check their arguments on the caller's thread, then
 * queue the work on the TaskExecutor singleton; the queued task fetches the provider when it runs
 * and does nothing if none is available. Event methods fill an empty module id from TrackerConfig
 * before validating it, so TrackerConfig.init should already have set that id. A failed check is
 * logged and the call is dropped without any result reaching the caller.
 */
package com.vivo.vcode;

import android.content.ComponentName;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.core.provider.ProviderHolder;
import com.vivo.vcode.executor.TaskExecutor;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

@Keep
public final class Tracker {
  private static final String TAG = TagUtil.getTag(Tracker.class);

  private Tracker() {
  }

  public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultEnable) {
    // Answered synchronously from EventConfig; the decision is logged under a literal tag rather
    // than TAG.
    final boolean ret =
        com.vivo.vcode.config.EventConfig.isEventEnabled(moduleId, eventId, defaultEnable);
    LogUtil.logDebug("VCode/Tracker", "isEventEnabled = " + eventId + " = " + ret);
    return ret;
  }

  /**
   * 手动触发上报
   */
  public static void manualReport() {
    // The provider is looked up inside the task, at run time, not when manualReport is called.
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        final ITracker provider = ProviderHolder.getTracker();
        if (provider != null) {
          provider.manualReport();
        }
      }
    });
  }

  /**
   * 手动触发 onAccountSignIn
   */
  public static void onAccountSignIn(final String id, final int type) {
    // Ids of up to 63 characters pass; a 64-character id is rejected.
    if (id == null || id.length() >= 64) {
      LogUtil.logError(TAG, "onAc invalid id: " + id);
      return;
    }
    // Accepted types run from 0 through 9998 inclusive.
    if (type < 0 || type >= 9999) {
      LogUtil.logError(TAG, "onAc invalid type: " + type);
      return;
    }
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        final ITracker provider = ProviderHolder.getTracker();
        if (provider != null) {
          // All three clocks are read when the task runs, so any queueing delay shifts the
          // recorded sign-in time.
          provider
              .onAccountSignIn(id, type, System.currentTimeMillis(), SystemClock.uptimeMillis(),
                  SystemClock.elapsedRealtime());
        }
      }
    });
  }

  /**
   * 手动触发 onAccountSignOut
   */
  public static void onAccountSignOut() {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        final ITracker provider = ProviderHolder.getTracker();
        if (provider != null) {
          provider
              .onAccountSignOut(System.currentTimeMillis(), SystemClock.uptimeMillis(),
                  SystemClock.elapsedRealtime());
        }
      }
    });
  }

  public static void onDataEvent(final DataEvent event) {
    // Among the event methods, only onDataEvent checks the global enable flag before queueing.
    if (!TrackerConfig.isTrackerEnabled()) {
      LogUtil.logError(TAG, "tracker not enable!");
      return;
    }
    // The event must carry both data and a file name, and the rule for a valid data length is left
    // to TagUtil.
    if (event == null || event.getData() == null || event.getFileName() == null
        || !TagUtil.isValidBufferSize(event.getData().length)) {
      LogUtil.logError(TAG, "onDataEvent data is invalid!");
      return;
    }

    String moduleId = event.getModuleId();
    if (TextUtils.isEmpty(moduleId)) {
      // This writes the default module id into the caller's event object, which stays changed even
      // if a later check rejects it.
      event.setModuleId(TrackerConfig.getModuleId());
      moduleId = event.getModuleId();
    }
    if (!TagUtil.isValidShortName(moduleId)) {
      LogUtil.logError(TAG, "onDataEvent invalid moduleId:" + moduleId);
      return;
    }
    String tag = event.getEventId();
    if (!TagUtil.isValidTag(tag)) {
      LogUtil.logError(TAG, "onDataEvent invalid eventId:" + tag);
      return;
    }
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        final ITracker provider = ProviderHolder.getTracker();
        if (provider != null) {
          // The full event text is logged only in sensitive test mode.
          if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.logDebug(TAG, "dataEvent:" + event);
          }
          provider.onDataEvent(event);
        }
      }
    });
  }

  public static void onExit() {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        final ITracker provider = ProviderHolder.getTracker();
        if (provider != null) {
          provider.onExit();
        }
      }
    });
  }

  public static void onKillProcess() {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // The result of getTracker is used through its IKillProcess interface here.
        final IKillProcess provider = ProviderHolder.getTracker();
        if (provider != null) {
          provider.onKillProcess();
        }
      }
    });
  }

  public static void onPause(final ComponentName componentName) {
    // Unlike the account methods, these timestamps are taken at call time, before queueing.
    onPause(componentName, System.currentTimeMillis(), SystemClock.uptimeMillis());
  }

  public static void onPause(final ComponentName componentName, final long currentTimeMillis,
      final long uptimeMillis) {
    // Null components or non-positive timestamps are dropped without any log.
    if (componentName == null || currentTimeMillis <= 0 || uptimeMillis <= 0) {
      return;
    }
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // Unlike the other tasks, provider failures here are caught and logged so that they do not
        // escape the executor task.
        try {
          final ITracker provider = ProviderHolder.getTracker();
          if (provider != null) {
            provider.onPause(componentName, currentTimeMillis, uptimeMillis);
          }
        } catch (Throwable e) {
          LogUtil.logError(TAG, "onPause error " + e.getMessage());
        }
      }
    });
  }

  public static void onResume(final ComponentName componentName) {
    onResume(componentName, System.currentTimeMillis(), SystemClock.uptimeMillis());
  }

  public static void onResume(final ComponentName componentName, final long currentTimeMillis,
      final long uptimeMillis) {
    if (componentName == null || currentTimeMillis <= 0 || uptimeMillis <= 0) {
      return;
    }
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          final ITracker provider = ProviderHolder.getTracker();
          if (provider != null) {
            provider.onResume(componentName, currentTimeMillis, uptimeMillis);
          }
        } catch (Throwable e) {
          LogUtil.logError(TAG, "onResume error " + e.getMessage());
        }
      }
    });
  }

  public static void onSingleEvent(final SingleEvent event) {
    if (event == null) {
      LogUtil.logError(TAG, "invalid parameters onSingleEvent");
      return;
    }
    String moduleId = event.getModuleId();
    if (TextUtils.isEmpty(moduleId)) {
      event.setModuleId(TrackerConfig.getModuleId());
      moduleId = event.getModuleId();
    }
    if (!TagUtil.isValidShortName(moduleId)) {
      LogUtil.logError(TAG, "onSingleEvent invalid moduleId:" + moduleId);
      return;
    }
    String tag = event.getEventId();
    if (!TagUtil.isValidTag(tag)) {
      LogUtil.logError(TAG, "onSingleEvent invalid eventId:" + tag);
      return;
    }
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        final ITracker provider = ProviderHolder.getTracker();
        if (provider != null) {
          if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.logDebug(TAG, "singleEvent:" + event);
          }
          provider.onSingleEvent(event);
        }
      }
    });
  }

  public static void onTraceEvent(final TraceEvent event) {
    if (event == null) {
      LogUtil.logError(TAG, "event is null onTraceEvent");
      return;
    }
    String moduleId = event.getModuleId();
    if (TextUtils.isEmpty(moduleId)) {
      event.setModuleId(TrackerConfig.getModuleId());
      moduleId = event.getModuleId();
    }
    if (!TagUtil.isValidShortName(moduleId)) {
      LogUtil.logError(TAG, "onTraceEvent invalid moduleId:" + moduleId);
      return;
    }
    String tag = event.getEventId();
    if (!TagUtil.isValidTag(tag)) {
      LogUtil.logError(TAG, "onTraceEvent invalid eventId:" + tag);
      return;
    }
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        final ITracker provider = ProviderHolder.getTracker();
        if (provider != null) {
          provider.onTraceEvent(event);
        }
      }
    });
  }

  public static void registerWebview(final WebView webView) {
    // Runs on the caller's thread, not through the executor, so a provider that is not yet
    // available makes this call a no-op.
    final ITracker provider = ProviderHolder.getTracker();
    if (provider != null) {
      provider.registerWebview(webView);
    }
  }

  /**
   * The tag is not validated; null is passed through to the provider as-is.
   */
  public static void setUserTag(final String tag) {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override public void run() {
        final ITracker provider = ProviderHolder.getTracker();
        if (provider != null) {
          provider.setUserTag(tag);
        }
      }
    });
  }
}
