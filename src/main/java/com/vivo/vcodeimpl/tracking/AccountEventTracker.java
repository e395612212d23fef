/*
 * Records account sign-in and sign-out as single events. onAccountBegin stores the encrypted id
 * and the type in AppPrefs.AccountPrefs and reports a sign-in. onAccountEnd reads both back,
 * decrypts the id, reports a sign-out and clears them. Both methods are synchronized on the lazily
 * created singleton. The stored pair is the one signed-in account, so another sign-in is ignored
 * until a sign-out clears it.
 */
package com.vivo.vcodeimpl.tracking;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.FieldCodec;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.security.SecUtils;
import com.vivo.vcodeimpl.store.AppPrefs;

import java.util.HashMap;

/**
 * Track account event
 */
public final class AccountEventTracker {
    private static final String TAG = TagUtil.getTag(AccountEventTracker.class);

    // constructor
    private AccountEventTracker() {
    }

    public static AccountEventTracker getInstance() {
        return AccountSingletonHolder.INSTANCE;
    }

    // single instance
    private static class AccountSingletonHolder {
        private static final AccountEventTracker INSTANCE = new AccountEventTracker();
    }

    /**
     * Fields: v is always "1"; id is passed as given; in is "1" for sign-in and "0" for sign-out;
     * tp is the type as text. Example: sign-in with type 2 gives in=1, tp=2. The event time is the
     * caller's time.
     */
    private void reportEvent(String id, int type, boolean fi, long time) {
        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        String moduleCode = FieldCodec.encodeSegmentE(moduleId);
        HashMap<String, String> fis = new HashMap<>(4);
        fis.put("v", "1");
        fis.put("id", id);
        fis.put("in", fi ? "1" : "0");
        fis.put("tp", String.valueOf(type));

        // eventTime = realTime
        SingleEvent event = new SingleEvent(moduleId, moduleCode, time,
            0L, fis);

        TrackerImpl.getInstance().onSingleEvent(event);
    }

    /**
     * track account sign out action.
     *
     * @param realTime real time value
     */
    public synchronized void onAccountEnd(long realTime, long uploadImmediate,
        long reportNow) {
        // A type of zero or less means no sign-in is stored, so nothing is reported and the prefs
        // are not cleared.
        int type = AppPrefs.AccountPrefs.getAccountType();
        if (type <= 0) {
            LogUtil.logError(TAG, "AccountEvent end: ignore caused by got type is " + type);
            return;
        }
        String idStr = AppPrefs.AccountPrefs.getAccountId();
        if (TextUtils.isEmpty(idStr)) {
            LogUtil.logError(TAG, "AccountEvent end: ignore caused by got id is empty");
            return;
        }
        // If decryption gives an empty result, no event is sent, but the prefs are still cleared
        // below so a later sign-in can go ahead.
        String id = SecUtils.decryptData(idStr);
        if (!TextUtils.isEmpty(id)) {
            reportEvent(id, type, false, realTime);
        } else {
            LogUtil.logError(TAG, "AccountEvent end: ignore caused id decrypt fail");
        }

        AppPrefs.AccountPrefs.clear();
    }

    /**
     * track account sign in action.
     *
     * @param id the id for sign in action
     * @param inType type for sign in action
     * @param realTime real time value
     */
    public synchronized void onAccountBegin(String id, int inType, long realTime, long delayReport,
        long reportNow) {
        // inType must be at least 1, which matches the type <= 0 rejection in onAccountEnd.
        if (id == null || inType <= 0 || realTime <= 0) {
            LogUtil.logError(TAG, "AccountEvent begin invalid params");
            return;
        }

        String oldId = AppPrefs.AccountPrefs.getAccountId();
        int oldIdType = AppPrefs.AccountPrefs.getAccountType();
        // A sign-in is taken only when no id or a zero type is stored. The id is encrypted first
        // so the prefs are written only on success, and the event carries the unencrypted id.
        if (TextUtils.isEmpty(oldId) || oldIdType == 0) {
            String encryptedId = SecUtils.encryptData(id);
            if (!TextUtils.isEmpty(encryptedId)) {
                AppPrefs.AccountPrefs.setAccountId(encryptedId);
                AppPrefs.AccountPrefs.setAccountType(inType);
                reportEvent(id, inType, true, realTime);
            } else {
                LogUtil.logError(TAG, "encrypted Id error, discard");
                return;
            }
        } else {
            // The existing account stays; only its stored, encrypted id and its type are logged.
            String logStr = StringUtils.concatNonNull(
                "AccountEvent has signed in [id:", oldId, ", type:", oldIdType, "]");
            LogUtil.logWarning(TAG, logStr);
            return;
        }
    }
}
