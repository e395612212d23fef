/*
 * Static entry points that check raw arguments and turn them into Tracker calls. dataEvent wraps a
 * byte payload in a DataEvent, simpleEvent parses a parameter string into an attribute map for a
 * SingleEvent, and isEventEnabled passes its lookup straight to Tracker. init records a module id
 * and can load the vcode_ac native library, sending any load failure to ExceptionHandlerUtil
 * instead of throwing. @Keep stops code shrinking from removing or renaming these members.
 */
package com.vivo.vcode.impl.transfer;

import android.os.SystemClock;

import androidx.annotation.Keep;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.exception.ExceptionHandlerUtil;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.util.HashMap;

@Keep
public class NativeTransfer {
    private static final String TAG = TagUtil.getTag(NativeTransfer.class);

    private static String mModuleId;

    public static void dataEvent(String moduleId, String eventId, String filename,
            byte[] data, int size) {
        // Rejects the event when the module id or event id fails TagUtil's checks, when the data
        // fails hasLength for the given size, or when filename is null. The log shows the array's
        // real length (0 when data is null) next to the claimed size.
        if (!TagUtil.isValidShortName(moduleId) || !TagUtil.isValidTag(eventId)
                || !TagUtil.hasLength(data, size) || filename == null) {
            LogUtil.logError(TAG,
                    StringUtils.concatNonNull("<dataEvent>invalid params, moduleId:", moduleId,
                            ", eventId:", eventId, ", fileName:", filename, ", size:", size,
                            ", data length:", data != null ? data.length : 0));
            return;
        }

        // Only the array is passed on; size is used just for validation.
        Tracker.onDataEvent(new DataEvent(moduleId, eventId, filename, data));
    }


    public static void init(String moduleId, boolean isLoadNativeLibrary) {
        mModuleId = moduleId;

        // When this is false, only the module id is stored and no library is loaded.
        if (isLoadNativeLibrary) {
            try {
                long start = SystemClock.elapsedRealtime();
                // The load time is measured with elapsedRealtime so that clock changes do not
                // distort the logged duration.
                System.loadLibrary("vcode_ac");
                long end = SystemClock.elapsedRealtime();
                LogUtil.logInfoChunked(TAG, StringUtils.concatNonNull("load vcode_ac success: ",
                        end - start, "ms"));
            } catch (Throwable e) {
                LogUtil.logErrorWithThrowable(TAG, "load vcode_ac error, handle it", e);
                ExceptionHandlerUtil.handle(Thread.currentThread(), e);
            }
        }
    }

    public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultValue) {
        boolean isEnabled = Tracker.isEventEnabled(moduleId, eventId, defaultValue);

        LogUtil.logDebug(TAG, "<isEventEnabled> " + eventId + " = " + isEnabled);
        return isEnabled;
    }

    public static void simpleEvent(String moduleId, String eventId, String params) {
        if (!TagUtil.isValidShortName(moduleId) || !TagUtil.isValidTag(eventId)
                || params == null || params.length() < 1) {
            LogUtil.logError(TAG,
                    StringUtils.concatNonNull("<simpleEvent>invalid params, moduleId:", moduleId,
                            ", eventId:", eventId, ", params:", params));
            return;
        }

        // A null or empty map ends the call without an event, so a params string that parses to no
        // pairs records nothing.
        HashMap<String, String> attrs = TagUtil.parseMap(TAG, params);
        if (attrs == null || attrs.size() <= 0) {
            LogUtil.logDebug(TAG, "<simpleEvent>parse map is null, skip ->" + params);
            return;
        }

        // The event is stamped with the current wall-clock time in milliseconds.
        Tracker.onSingleEvent(new SingleEvent(moduleId, eventId,
                System.currentTimeMillis(), 0L, attrs));
    }
}
